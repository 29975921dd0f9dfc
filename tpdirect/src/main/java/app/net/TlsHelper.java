package app.net;

import android.os.Build;

import app.util.DebugLog;
import tech.velreto.tpdirect.model.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class TlsHelper {
    /**
     * Only below Lollipop, swaps in TLSSocketFactory around the default TLS factory. Must run
     * before the connection opens.
     */
    protected static void enableTls(HttpsURLConnection conn) throws NoSuchAlgorithmException, KeyManagementException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DebugLog.debug("TPNetworkHelper", "For supporting TLSv1.1 & 1.2 before Lollipop.");
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            conn.setSSLSocketFactory(new TLSSocketFactory(sc.getSocketFactory()));
        }
    }
}
