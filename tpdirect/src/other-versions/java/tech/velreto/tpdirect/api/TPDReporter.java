/*
 * Static helpers that send diagnostic reports through TPDAPIHelper.sendReport. Each one fills in
 * the app ID, app key and stored C1 from TPDSetup and tags the report as "api", "function" or
 * "exception". They differ only in what fills the name, prime type, status, message and merchant
 * slots.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

public class TPDReporter {

    protected static void sendApiFailedReport(
            Context context,
            TPDAPIHelper.TPDAPI tpdApi, String getPrimeType, int status, String msg, String androidMerchantId, String androidPublicKey) {
        // For an API failure, the report's name slot holds the URL of the failed API for the
        // current server type, and the server status and message are passed through.
        TPDAPIHelper.sendReport(
                context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                TPDAPIHelper.url(TPDSetup.getServerType(), tpdApi),
                "api",
                getPrimeType,
                status,
                msg,
                androidMerchantId,
                androidPublicKey,
                TPDSetup.getInstance(context).getStoredC1());
    }

    protected static void sendFunctionFailedReport(Context context, String functionName, String msg) {
        TPDAPIHelper.sendReport(
                context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                functionName,
                "function",
                "",
                0,
                msg,
                "",
                "",
                TPDSetup.getInstance(context).getStoredC1());
    }

    /**
     * For an exception, the name slot holds the exception's class name, the status is 0, and the
     * message is the full stack trace from Log.getStackTraceString.
     */
    protected static void sendExceptionHappendReport(Context context, Throwable ex) {
        TPDAPIHelper.sendReport(
                context,
                TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(),
                ex.getClass().getName(),
                "exception",
                "",
                0,
                Log.getStackTraceString(ex),
                "",
                "",
                TPDSetup.getInstance(context).getStoredC1());
    }
}
