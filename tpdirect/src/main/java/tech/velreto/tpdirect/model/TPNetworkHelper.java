/*
 * Builds device metadata for requests and checks HTTPS connections against a stored set of
 * public-key pins. validatePinning is the main path: it reads pins from SharedPreferences,
 * obtaining and saving them through GetTapPayCertificateTask when none are stored. It then
 * connects, hashes each certificate in the chain returned by getServerTrustedCertificates, and
 * asks matchesPinnedCertificate whether any hash overlaps. The pin set under the key
 * TPD_TAPPAY_CERTIFICATES is the state shared across calls. updateSecurityProvider acts only on
 * old platform versions, by replacing the connection's socket factory.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.BuildConfig;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.constant.TPDResponseStatus;
import tech.velreto.tpdirect.dto.TPDResultDto;
import tech.velreto.tpdirect.utils.SDKLog;

public class TPNetworkHelper {


    /**
     * The geoloc value is always the literal UNKNOWN, which is one of the two forms
     * Validation.isGeoLocationValid accepts. sdkversion is the numeric build version code, not a
     * version name.
     */
    public static JSONObject getSDKInfoJO() throws JSONException {
        JSONObject sdkInfoJO = new JSONObject();
        sdkInfoJO.put("devicetype", TPDConstants.DEVICE_TYPE_ANDROID);
        sdkInfoJO.put("sdkversion", BuildConfig.VERSION_CODE);
        sdkInfoJO.put("osversion", "Android " + Build.VERSION.RELEASE);
        sdkInfoJO.put("devicemodel", Build.MODEL);
        sdkInfoJO.put("geoloc", "UNKNOWN");
        return sdkInfoJO;
    }

    /**
     * Below Lollipop, this wraps the socket factory of a TLS context in a TLSSocketFactory and
     * installs it on the connection. The context is initialized with default key managers, trust
     * managers and randomness. On Lollipop and later the connection is left unchanged.
     */
    protected static void updateSecurityProvider(Context context, HttpsURLConnection connection) throws NoSuchAlgorithmException, KeyManagementException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SDKLog.d("TPNetworkHelper", "For supporting TLSv1.1 & 1.2 before Lollipop.");
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            connection.setSSLSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));
        }
    }

    /**
     * Returns SUCCESS, or the failure result from the certificate task, and throws when no pin
     * matches. Below API 17 it returns SUCCESS without any check, because
     * getServerTrustedCertificates relies on X509TrustManagerExtensions, which requires that
     * level.
     */
    protected static TPDResultDto validatePinning(Context context, HttpsURLConnection conn) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return TPDResultDto.valueOf(TPDResponseStatus.SUCCESS);

        SharedPreferences prefs = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        Set<String> pinnedCertificates = prefs.getStringSet("TPD_TAPPAY_CERTIFICATES", null);
        boolean isFirstTime = false;
        // When no pins are stored, they are obtained now and persisted. isFirstTime then prevents
        // a second fetch later in the same call, since this set is already fresh.
        if (pinnedCertificates == null) {
            GetTapPayCertificateTask.GetTapPayCertificateResult getTapPayCertificateResult = GetTapPayCertificateTask.getTapPayCertificate(context);
            if (!getTapPayCertificateResult.isSuccess()) {
                // Init Certificate Failed
                return new TPDResultDto(getTapPayCertificateResult.getStatus(), getTapPayCertificateResult.getMsg());
            }
            pinnedCertificates = getTapPayCertificateResult.getPkcs8Certificates();

            isFirstTime = true;
            // For first time retrieval
            prefs.edit().putStringSet("TPD_TAPPAY_CERTIFICATES", pinnedCertificates).apply();
        }

        // Collects each peer pin as an indented sha256/ line so that the failure exception can
        // show the whole chain.
        String peerPins = "";
        try {
            // Make sure to call conn.connect()
            conn.connect();

            List<String> peerCertificateHashes = new ArrayList<>();
            // digest() resets the MessageDigest, so one instance still gives each certificate its
            // own hash of its encoded public key. The hash is Base64-encoded without line breaks
            // so it can be compared with the stored strings.
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            for (Certificate certificate : getServerTrustedCertificates(conn)) {
                byte[] publicKey = certificate.getPublicKey().getEncoded();
                md.update(publicKey, 0, publicKey.length);
                String peerPin = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                peerPins = peerPins + "    sha256/" + peerPin + "\n";

                peerCertificateHashes.add(peerPin);
            }

            // On a miss with pins that came from storage, the set is refreshed once, saved and
            // matched again. If the refresh fails, its status and message are returned instead of
            // an exception being thrown.
            if (matchesPinnedCertificate(pinnedCertificates, peerCertificateHashes))
                return TPDResultDto.valueOf(TPDResponseStatus.SUCCESS);
            if (!isFirstTime) {
                GetTapPayCertificateTask.GetTapPayCertificateResult getTapPayCertificateResult = GetTapPayCertificateTask.getTapPayCertificate(context);
                if (!getTapPayCertificateResult.isSuccess()) { // Init Certificate Failed
                    return new TPDResultDto(getTapPayCertificateResult.getStatus(), getTapPayCertificateResult.getMsg());
                }
                pinnedCertificates = getTapPayCertificateResult.getPkcs8Certificates();

                prefs.edit().putStringSet("TPD_TAPPAY_CERTIFICATES", pinnedCertificates).apply();
            }

            if (matchesPinnedCertificate(pinnedCertificates, peerCertificateHashes))
                return TPDResultDto.valueOf(TPDResponseStatus.SUCCESS);

        } catch (Exception e) {
            // Any exception inside the try, such as a failed connect or a rejected chain, reaches
            // the caller as an SSLException. The early returns above are not affected.
            e.printStackTrace();
            throw new SSLException(e);
        }

        // Reached only when neither match succeeded. It is thrown outside the try, so it keeps its
        // own type instead of being wrapped.
        throw new SSLPeerUnverifiedException("Certificate pinning failure" + "\n" +
                "  Peer certificate chain:" + "\n" +
                peerPins);
    }

    /**
     * Walks the pins in iteration order and returns TRUE at the first one found among the peer
     * hashes; an empty pin set returns FALSE at once. Example: pins {A, B} against peer hashes [C,
     * B]: A misses, B hits, and the result is TRUE.
     */
    private static Boolean matchesPinnedCertificate(Set<String> pinnedCertificates, List<String> peerCertificateHashes) {
        Iterator<String> iterator = pinnedCertificates.iterator();
        String pin;

        do {
            if (!iterator.hasNext()) {
                return Boolean.FALSE;
            }

            pin = iterator.next();
        } while (!peerCertificateHashes.contains(pin));

        return Boolean.TRUE;
    }

    /**
     * Get certificate chain of server
     *
     * @return certificate chain
     * @throws Exception
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static List<X509Certificate> getServerTrustedCertificates(HttpsURLConnection conn) throws Exception {
        // Get X509 Trust Manager
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store. The first
        // X509TrustManager it offers is the one used.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager x509TrustManager = null;
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        X509TrustManagerExtensions x509TrustManagerExtensions =
                new X509TrustManagerExtensions(x509TrustManager);

        // Get Server Certificate
        Certificate[] certificates = conn.getServerCertificates();
        // checkServerTrusted takes an X509Certificate array, so the server's certificates are
        // copied into that array type.
        X509Certificate[] x509Certificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
        String host = conn.getURL().getHost();

        // Validates the chain for this host with auth type RSA and returns the chain the platform
        // built, which is the chain that gets hashed. A CertificateException becomes an
        // SSLException, so the caller sees a single failure type.
        try {
            // Get Server certificate chain
            return x509TrustManagerExtensions.checkServerTrusted(x509Certificates, "RSA", host);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

}
