/*
 * Provides a device identifier and string hashing helpers. getIdentifier joins the device serial
 * and Android id from DeviceUtil and passes the result through getHash with HASH_TYPE_NONE, which
 * returns it unchanged. getHash dispatches on a TPDConstants hash type. SHA-1 output is lowercase
 * hex from byteToHex, while SHA-256 and SHA-384 output is Base64 with no line breaks; all hash
 * input is encoded as UTF-8.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.utils.DeviceUtil;

public class Securities {
    public static String getIdentifier(Context context) {
        if (context == null) return null;

        String serialPlusAndroidId = DeviceUtil.getSerial(context) + DeviceUtil.getAndroidId(context);
        if (serialPlusAndroidId==null) return null;

        serialPlusAndroidId = getHash(serialPlusAndroidId, TPDConstants.HASH_TYPE_NONE);
        return serialPlusAndroidId;
    }

    /**
     * Returns null for null input or an unknown type. HASH_TYPE_TEST_CASE returns a fixed string
     * whatever the input.
     */
    public static String getHash(String beforeHashString, int type) {
        if(null == beforeHashString) {
            return null;
        } else if(TPDConstants.HASH_TYPE_NONE == type) {
            return beforeHashString;
        } else if(TPDConstants.HASH_TYPE_SHA1 == type) {
            return hashSha1(beforeHashString);
        } else if(TPDConstants.HASH_TYPE_SHA256 == type) {
            return hashSha256(beforeHashString);
        } else if(TPDConstants.HASH_TYPE_SHA384 == type) {
            return hashSha384(beforeHashString);
        } else if(TPDConstants.HASH_TYPE_TEST_CASE == type) {
            return "4FA56E5C56805B3D4F491536480B832291974C96D9BE169710C10CC52822EF73";
        } else {
            return null;
        }
    }


    /**
     * A 20-byte SHA-1 digest becomes 40 hex characters. If the algorithm or encoding is
     * unavailable, the stack trace is printed and the initial empty string is returned instead of
     * null.
     */
    private static String hashSha1(String beforeHashString) {
        MessageDigest digest = null;
        String hashString = "";
        try {
            digest = MessageDigest.getInstance("SHA-1");

            digest.reset();
            digest.update(beforeHashString.getBytes("UTF-8"));
            hashString = byteToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hashString;
    }

    /**
     * The 32-byte digest encodes to 44 Base64 characters, the last of which is one padding
     * character. NO_WRAP keeps the result on one line.
     */
    private static String hashSha256(String beforeHashString) {
        MessageDigest digest = null;
        String hashString = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");

            digest.reset();
            digest.update(beforeHashString.getBytes("UTF-8"));
            hashString = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hashString;
    }

    /**
     * The 48-byte digest encodes to exactly 64 Base64 characters with no padding, since 48 is a
     * multiple of 3.
     */
    private static String hashSha384(String beforeHashString) {
        MessageDigest digest = null;
        String hashString = "";
        try {
            digest = MessageDigest.getInstance("SHA-384");

            digest.reset();
            digest.update(beforeHashString.getBytes("UTF-8"));
            hashString = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hashString;
    }

    /**
     * Formats each byte as two lowercase hex digits. Formatter treats a negative byte as unsigned,
     * so -1 becomes ff and 15 becomes 0f, and an empty array gives an empty string.
     */
    public static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();

        return result;
    }

}
