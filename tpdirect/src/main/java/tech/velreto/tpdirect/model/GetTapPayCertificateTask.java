/*
 * Fetches the server's PKCS#8 certificate list over HTTPS and wraps the outcome in a
 * GetTapPayCertificateResult. getTapPayCertificate runs synchronously on the calling thread. It
 * picks the production or sandbox URL from the setup's server type and opens a GET connection with
 * short timeouts. It then lets TPNetworkHelper update the security provider, reads the whole body
 * and hands it to parseCertificates when the HTTP code is 200. A null context or any exception is
 * returned as a failure result rather than thrown, and only a success result carries a certificate
 * set.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.constant.TPDResponseStatus;

public class GetTapPayCertificateTask {
    /**
     * Holds a status code, message and certificate set. Instances come only from the private
     * success and failure factories, so the status is either the SDK SUCCESS status or the failure
     * status that was passed in.
     */
    public static class GetTapPayCertificateResult {
        private int status;
        private String msg;
        private Set<String> pkcs8Certificates;

        private GetTapPayCertificateResult(int status, String msg, Set<String> certificates) {
            this.status = status;
            this.msg = msg;
            this.pkcs8Certificates = certificates;
        }

        /**
         * Expects a JSON object with an integer status and a string msg, and reads
         * certificate.pkcs8 as an array of strings only when status equals TPC_STATUS_SUCCESS. The
         * server's own status and msg are not passed on. A success becomes the SDK SUCCESS status,
         * while a non-success server status, a missing field or malformed JSON all become
         * CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT.
         */
        private static GetTapPayCertificateResult parseCertificates(String text) {
            try {
                JSONObject responseJO = new JSONObject(text);
                int status = responseJO.getInt("status");
                String msg = responseJO.getString("msg");

                if (status == TPDNetworkConstants.TPC_STATUS_SUCCESS) {
                    JSONObject certificate = responseJO.getJSONObject("certificate");
                    JSONArray pkcs8JA = certificate.getJSONArray("pkcs8");
                    // A set drops repeated entries, so an array holding the same certificate twice
                    // yields one element. An empty array yields an empty, non-null set that still
                    // counts as success.
                    Set<String> certificates = new HashSet<>();
                    for (int i = 0; i < pkcs8JA.length(); i++) {
                        certificates.add(pkcs8JA.getString(i));
                    }
                    return success(certificates);
                } else {
                    TPDResponseStatus failStatus = TPDResponseStatus.CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT;
                    return failure(failStatus.getStatus(), failStatus.getMsg());
                }

            } catch (Exception e) {
                TPDResponseStatus failStatus = TPDResponseStatus.CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT;
                return failure(failStatus.getStatus(), failStatus.getMsg());
            }
        }

        private static GetTapPayCertificateResult success(Set<String> certificates) {
            TPDResponseStatus success = TPDResponseStatus.SUCCESS;
            return new GetTapPayCertificateResult(
                    success.getStatus(), success.getMsg(), certificates);
        }

        /**
         * Failures carry a null certificate set, so callers should check isSuccess before reading
         * getPkcs8Certificates.
         */
        private static GetTapPayCertificateResult failure(int status, String msg) {
            return new GetTapPayCertificateResult(status, msg, null);
        }

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public Set<String> getPkcs8Certificates() {
            return pkcs8Certificates;
        }

        /**
         * True for the SUCCESS status that success() gives.
         */
        public boolean isSuccess() {
            return status == TPDResponseStatus.SUCCESS.getStatus();
        }
    }

    public static GetTapPayCertificateResult getTapPayCertificate(Context context) {
        if (context == null) {
            TPDResponseStatus status = TPDResponseStatus.UNKNOWN_ERROR;
            return GetTapPayCertificateResult.failure(status.getStatus(), status.getMsg());
        }

        // Any exception from opening, adjusting or reading the connection, including a timeout,
        // becomes CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION with the exception message folded into
        // the text.
        try {
            HttpsURLConnection connection = createCertificateConnection(context);
            TPNetworkHelper.updateSecurityProvider(context, connection);
            // getResponseCode sends the request and blocks until the headers arrive, within the 2
            // s connect and 3 s read limits.
            int statusCode = connection.getResponseCode();

            // The body is read before the code is checked. getInputStream throws for codes of 400
            // and above, so those responses end in the local-exception branch. Only other non-200
            // codes reach CERTIFICATE_POST_SERVER_FAILED, with the code as text.
            StringBuilder certificateResp = readResponse(connection);
            if (statusCode == HttpsURLConnection.HTTP_OK) {
                return GetTapPayCertificateResult.parseCertificates(certificateResp.toString());
            } else {
                TPDResponseStatus status = TPDResponseStatus.CERTIFICATE_POST_SERVER_FAILED;
                return GetTapPayCertificateResult.failure(status.getStatus(), status.getMsg(String.valueOf(statusCode)));
            }

        } catch (Exception e) {
            TPDResponseStatus status = TPDResponseStatus.CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION;
            return GetTapPayCertificateResult.failure(status.getStatus(), status.getMsg(e.getMessage()));
        }
    }

    @NonNull
    private static StringBuilder readResponse(@NonNull HttpsURLConnection connection) throws IOException {
        // Lines are joined with no separator, so line breaks in the body are dropped.
        // Try-with-resources closes the reader even when readLine throws.
        StringBuilder responseTextSB = new StringBuilder("");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                responseTextSB.append(line);
            }
        }
        return responseTextSB;
    }

    @NonNull
    private static HttpsURLConnection createCertificateConnection(@NonNull Context context) throws IOException {
        // Timeouts are in milliseconds: 2000 to connect and 3000 for each read.
        HttpsURLConnection connection = (HttpsURLConnection) getCertificateUrl(context).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(3000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }

    @NonNull
    private static URL getCertificateUrl(@NonNull Context context) throws MalformedURLException {
        // The value returned by getInstance is discarded; the call just comes before the static
        // getServerType read. Only Production selects the production URL, and every other server
        // type uses the sandbox URL.
        TPDSetup.getInstance(context);
        return new URL(TPDSetup.getServerType().equals(TPDServerType.Production) ? TPDUrls.CERTIFICATE_PRODUCTION_URL : TPDUrls.CERTIFICATE_SANDBOX_URL);
    }
}
