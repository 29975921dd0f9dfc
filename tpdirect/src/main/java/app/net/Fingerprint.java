/*
 * Builds a device identifier string and turns strings into digests chosen by a type constant.
 * deviceFingerprint joins the serial number and Android ID from DeviceUtil and passes them to
 * digest with the no-hash type, so the joined text comes back unchanged. digest picks one of
 * several encodings: SHA-1 as lowercase hex, SHA-256 or SHA-384 as unwrapped Base64, or a fixed
 * constant. It returns null for a null value or an unknown type. Each hashing helper encodes its
 * input as UTF-8 and yields an empty string if the algorithm or the charset is unavailable.
 */
package app.net;

import android.content.Context;
import android.util.Base64;

import app.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import tech.velreto.tpdirect.constant.TPDConstants;

public class Fingerprint {

    public static String deviceFingerprint(Context context) {
        if (context == null)
            return null;

        // Serial number first, then Android ID, with no separator between them.
        String uniqueNumber = DeviceUtil.getSerialNumber(context)+ DeviceUtil.getAndroidId(context);

        if (uniqueNumber == null)
            return null;

        return digest(uniqueNumber, TPDConstants.HASH_TYPE_NONE);
    }

    // 0: plain, 1: hex SHA-1, 2: base64 SHA-256, 3: base64 SHA-384, 100: fixed value
    public static String digest(String value, int type) {
        if (value == null)
            return null;

        switch (type) {
            case TPDConstants.HASH_TYPE_NONE:
                return value;
            case TPDConstants.HASH_TYPE_SHA1:
                return sha1(value);
            case TPDConstants.HASH_TYPE_SHA256:
                return sha256(value);
            case TPDConstants.HASH_TYPE_SHA384:
                return sha384(value);
            case TPDConstants.HASH_TYPE_TEST_CASE:
                // The same constant comes back whatever the value, as long as the value is not
                // null.
                return "4FA56E5C56805B3D4F491536480B832291974C96D9BE169710C10CC52822EF73";
            default:
                return null;
        }
    }

    //hex sha1 string
    private static String sha1(String text) {
        // Stays empty if getInstance or getBytes throws, so a failure gives callers an empty
        // string rather than null.
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(text.getBytes("UTF-8"));
            digest = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return digest;
    }

    //base64 encoded SHA-256 string
    private static String sha256(String text) {

        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(text.getBytes("UTF-8"));
            // NO_WRAP keeps the output on one line; a 32-byte SHA-256 hash encodes to 44
            // characters.
            digest = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return digest;

    }

    private static String sha384(String text) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-384");
            md.reset();
            md.update(text.getBytes("UTF-8"));
            // A 48-byte SHA-384 hash encodes to exactly 64 Base64 characters with no padding.
            digest = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return digest;
    }

    public static String toHex(byte[] data) {
        @SuppressWarnings("resource")
        Formatter formatter = new Formatter();
        for (byte b : data) {
            // %02x prints a byte's unsigned value as two lowercase hex digits, so -1 becomes ff
            // and 10 becomes 0a, and a 20-byte SHA-1 hash gives 40 characters.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }


}
