/*
 * Supplies helpers for the SDK's HTTPS calls: a JSON description of the device, a TLS socket
 * factory swap for devices older than Lollipop, and a public-key pin check. Callers must apply the
 * socket factory before verifyCertificatePinning, because that method connects the connection and
 * HttpsURLConnection rejects a new socket factory once connected. The pin check passes the
 * connected connection to getTrustedCertificateChain, which has the system trust store validate
 * and rebuild the chain. It then hashes each certificate's public key and accepts the connection
 * as soon as any hash equals the single built-in pin.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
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
import java.util.Arrays;
import java.util.Collections;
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

import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.utils.SDKLog;

class NetworkHelper {

    /**
     * Build device info object.
     *
     * @return built deviceInfo object
     * @throws JSONException if a value cannot be put
     */
    protected static JSONObject buildDeviceInfo() throws JSONException {
        // The geoloc value is the literal UNKNOWN, one of the two forms
        // Validation.isGeoLocationValid accepts; osversion adds a fixed prefix to the release
        // string, so release 10 gives Android 10.
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("devicetype", TPDConstants.DEVICE_TYPE_ANDROID);
        deviceInfo.put("sdkversion", 26);
        deviceInfo.put("osversion", "Android " + Build.VERSION.RELEASE);
        deviceInfo.put("devicemodel", Build.MODEL);
        deviceInfo.put("geoloc", "UNKNOWN");
        return deviceInfo;
    }

    /**
     * Apply SSL/TLS protocol.
     *
     * @param context            context
     * @param httpsUrlConnection connection to configure
     * @throws NoSuchAlgorithmException if TLS is not available
     * @throws KeyManagementException   if the SSL context cannot be initialized
     */
    protected static void applyTlsSocketFactory(Context context, HttpsURLConnection httpsUrlConnection) throws NoSuchAlgorithmException, KeyManagementException {
        // Only devices below Lollipop get the wrapped factory. The null arguments to init make it
        // use the platform default key managers, trust managers and randomness.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            SDKLog.d("TPNetworkHelper", "For supporting TLSv1.1 & 1.2 before Lollipop.");
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            httpsUrlConnection.setSSLSocketFactory(new TLSSocketFactory(sslContext.getSocketFactory()));
        }
    }

    /**
     * Apply certificate key pinning
     *
     * @param httpsUrlConnection connection to verify
     * @throws Exception if the pinning check fails
     */
    protected static void verifyCertificatePinning(HttpsURLConnection httpsUrlConnection) throws Exception {
        // Below API 17 the method returns without connecting or checking, since
        // getTrustedCertificateChain relies on X509TrustManagerExtensions from that level.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        String CERT_PIN = "grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=";
        Set<String> ACCEPTED_PUBLIC_KEY_PINS = Collections.singleton(CERT_PIN);
        String peerCertificatesLogString = "";

        try {

            // getServerCertificates needs a connected connection. Any exception from here through
            // the loop, including an I/O failure in connect, is rethrown wrapped in SSLException.
            httpsUrlConnection.connect();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            for (X509Certificate certificate : getTrustedCertificateChain(httpsUrlConnection)) {
                byte[] publicKey = certificate.getPublicKey().getEncoded();
                digest.update(publicKey, 0, publicKey.length);
                // digest() also resets the MessageDigest, so each certificate's encoded public key
                // is hashed on its own rather than chained to the previous one.
                String publicKeyPin = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);

                peerCertificatesLogString += "    sha256/" + publicKeyPin + '\n';

                if (ACCEPTED_PUBLIC_KEY_PINS.contains(publicKeyPin)) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new SSLException(e);
        }

        // Reached only when no certificate matched. Because it is outside the try, it is thrown
        // unwrapped, with one sha256/ line per checked certificate.
        throw new SSLPeerUnverifiedException("Certificate pinning failure\n  Peer certificate chain:\n" + peerCertificatesLogString);
    }

    /**
     * Returns the chain as validated and rebuilt against the system default trust store (the null
     * KeyStore), using the first X509TrustManager found, the fixed auth type RSA and the URL's
     * host, so pins may match an intermediate or a root the server did not send. A chain that
     * fails validation surfaces as SSLException.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static List<X509Certificate> getTrustedCertificateChain(HttpsURLConnection client) throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        X509TrustManager systemDefaultTrustManager = null;

        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                systemDefaultTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }

        X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(systemDefaultTrustManager);

        Certificate[] peerCertificates = client.getServerCertificates();
        X509Certificate[] x509Certificates = Arrays.copyOf(peerCertificates, peerCertificates.length, X509Certificate[].class);
        String hostName = client.getURL().getHost();

        try {
            return trustManagerExt.checkServerTrusted(x509Certificates, "RSA", hostName);
        } catch (CertificateException ce) {
            throw new SSLException(ce);
        }
    }
}
