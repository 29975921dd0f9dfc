/*
 * Builds the endpoint URL for each remote call and starts the matching task object, reporting
 * problems to a TPDTaskListener instead of throwing. Each request method checks network
 * availability, resolves the URL from TPDSetup's server type through url, then constructs a task
 * and calls startTask. Any exception from building or starting the task becomes an onTaskFailed
 * callback that carries the TPDAPI value, so one listener can tell the calls apart. getPrime also
 * validates the card fields and empties the caller's StringBuffers whenever it returns without
 * starting a task. sendReport follows the same path but only logs its failures, because it has no
 * listener.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.ConfirmLinePayTask;
import tech.velreto.tpdirect.model.GetAndroidPayPrimeTask;
import tech.velreto.tpdirect.model.GetFraudIdTask;
import tech.velreto.tpdirect.model.GetGooglePayPrimeTask;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.GetPrimeTask;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.LogTask;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

public class TPDAPIHelper {

    protected static final String SEND_REPORT_TYPE_API = "api";
    protected static final String SEND_REPORT_TYPE_FUNCTION = "function";
    protected static final String SEND_REPORT_TYPE_EXCEPTION = "exception";

    /**
     * Identifies each remote call. url maps it to an endpoint, and every onTaskFailed or
     * onTaskSuccess carries it back so a shared listener such as TPDAndroidPay can switch on it.
     */
    public enum TPDAPI {
        GetPrime,
        GetAndroidPayPrime,
        GetGooglePayPrime,
        GetLinePayPrime,
        GetSamsungPayPrime,
        GetFraudId,
        LogTask,
        ConfirmLinePay
    }

    /**
     * GetFraudId and LogTask use fixed TPDUrls constants, and ConfirmLinePay is handed to
     * redirectUrl. The remaining calls join the Sandbox or Production base with a path chosen per
     * API. For example, Sandbox with GetGooglePayPrime gives SANDBOX_URL +
     * "/google-pay/get-prime".
     */
    protected static String url(TPDServerType server, TPDAPI path) {
        // These early returns come before both switches, so the server type has no effect on the
        // fraud and log endpoints.
        if (path.equals(TPDAPI.GetFraudId))
            return TPDUrls.FRAUD_PRODUCTION_URL + "/get_fraud_id";

        if (path.equals(TPDAPI.LogTask))
            return TPDUrls.LOG_PRODUCTION_URL + "/log";

        if (path.equals(TPDAPI.ConfirmLinePay))
            return redirectUrl(server);

        // The "NA" placeholders stay in the result when no case matches. An unmatched server
        // yields "NA" + path, and an unmatched API yields domain + "NA". In both cases a string is
        // returned rather than an exception thrown.
        String domain = "NA";
        String sub = "NA";

        switch (server) {
            case Sandbox:
                domain = TPDUrls.SANDBOX_URL;
                break;
            case Production:
                domain = TPDUrls.PRODUCTION_URL;
                break;
            default:
                break;
        }

        switch (path) {
            case GetPrime:
                sub = "/directpay/getprimeforapp";
                break;

            case GetAndroidPayPrime:
                sub = "/androidpay/getprime";
                break;

            case GetGooglePayPrime:
                sub = "/google-pay/get-prime";
                break;

            case GetLinePayPrime:
                sub = "/line-pay/get-prime";
                break;

            case GetSamsungPayPrime:
                sub = "/samsung-pay/get-prime-mobile";
                break;

            // Need to add / before the String of tapPay sub url.
            default:
                break;
        }
        String result = domain + sub;
        return result;
    }

    /**
     * Picks the redirect host for Sandbox or Production and always appends the same path. Any
     * other server type gives "NA/redirect/line-pay/mobile".
     */
    private static String redirectUrl(TPDServerType type) {
        String domain = "NA";
        switch (type) {
            case Sandbox:
                domain = TPDUrls.REDIRECT_SANDBOX_URL;
                break;
            case Production:
                domain = TPDUrls.REDIRECT_PRODUCTION_URL;
                break;
            default:
                break;
        }
        String sub = "/redirect/line-pay/mobile";

        String result = domain + sub;
        return result;

    }

    /**
     * Passes the encrypted token, merchant ID and storedC1 unchanged to GetAndroidPayPrimeTask,
     * together with the package name as the app name. The task's result reaches the listener
     * through onTaskSuccess or onTaskFailed.
     */
    protected static void getAndroidPayPrime(Context context, int appID, String appKey, String encryptedPaymentMethodToken, String androidMerchantId, String storedC1, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetAndroidPayPrime;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        // The offline failure is reported synchronously, before any URL is resolved or any task is
        // built.
        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String appName = context.getPackageName();

        GetAndroidPayPrimeTask task;
        // Any exception from the constructor or from startTask is reported as a format mismatch,
        // whatever its real cause.
        try {
            task = new GetAndroidPayPrimeTask(context, url, appID, appKey, appName, encryptedPaymentMethodToken, androidMerchantId, storedC1, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            }
        }

    }

    /**
     * Follows the same check, URL and task sequence as getAndroidPayPrime, passing the token and
     * storedC1 to GetGooglePayPrimeTask with no local validation.
     */
    protected static void getGooglePayPrime(Context context, int appID, String appKey, String googlePayToken, String storedC1, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetGooglePayPrime;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String appName = context.getPackageName();

        GetGooglePayPrimeTask task;
        try {
            task = new GetGooglePayPrimeTask(context, url, appID, appKey, appName, googlePayToken, storedC1, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            }
        }
    }

    /**
     * Follows the same sequence. hasLineApp and merchantAppLaunchUri go to GetLinePayPrimeTask
     * unchanged.
     */
    protected static void getLinePayPrime(Context context, int appID, String appKey, String storedCI, boolean hasLineApp, String merchantAppLaunchUri, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetLinePayPrime;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String appName = context.getPackageName();

        GetLinePayPrimeTask task;
        try {
            task = new GetLinePayPrimeTask(context, url, appID, appKey, appName, storedCI, hasLineApp, merchantAppLaunchUri, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            }
        }
    }

    /**
     * Unlike the prime calls, this sends no app ID, key or package name. Its URL comes from
     * redirectUrl by way of url, so it still follows the Sandbox/Production setting.
     */
    protected static void confirmLinePay(Context context, String status, String returnURLForConfirmLinePay, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.ConfirmLinePay;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);

        ConfirmLinePayTask task;
        try {
            task = new ConfirmLinePayTask(context, url, status, returnURLForConfirmLinePay, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            }
        }
    }

    /**
     * Follows the same sequence as getAndroidPayPrime, with samsungMerchantId in place of the
     * merchant ID.
     */
    protected static void getSamsungPayPrime(Context context, int appID, String appKey, String encryptedPaymentMethodToken, String samsungMerchantId, String storedC1, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetSamsungPayPrime;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String appName = context.getPackageName();

        GetSamsungPayPrimeTask task;
        try {
            task = new GetSamsungPayPrimeTask(context, url, appID, appKey, appName, encryptedPaymentMethodToken, samsungMerchantId, storedC1, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            }
        }
    }


    /**
     * Card fields arrive as StringBuffers so they can be wiped in place. The offline,
     * invalid-parameter and exception paths each call clearCardData before returning. On the
     * success path the buffers go to GetPrimeTask as they are.
     */
    protected static void getPrime(Context context, int appId, String appKey, StringBuffer cardNumber, StringBuffer yy, StringBuffer mm, StringBuffer ccv, String storedC1, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetPrime;
        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        // This offline check does not depend on the listener, so the card data is cleared even
        // when nobody is notified.
        if (!isNetworkAvailable) {
            clearCardData(cardNumber, yy, mm, ccv);
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            }
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String appName = context.getPackageName();
        // The device identifier from Securities is validated below and then sent with the request.
        String identifier = Securities.getIdentifier(context);

        GetPrimeTask task;

        boolean isParamsValid = true;

        // The checks run in a fixed order, and && stops calling validators once one fails. For
        // example, if isAppIDValid returns false, isCardNumberValid and isDueDateValid are never
        // called and the result stays false.
        isParamsValid = isParamsValid && Validation.isAppIDValid(appId);

        isParamsValid = isParamsValid && Validation.isAppKeyValid(appKey);

        isParamsValid = isParamsValid && Validation.isAppNameValid(appName);

        isParamsValid = isParamsValid && Validation.isIdentifierValid(identifier);

        isParamsValid = isParamsValid && Validation.isCardNumberValid(cardNumber);

        isParamsValid = isParamsValid && Validation.isDueDateValid(yy, mm);

        // CCV is optional; it is only validated when present.
        if (ccv.length() > 0)
            isParamsValid = isParamsValid && Validation.isCCVValid(ccv);

        // Only the boolean is logged, never the card values.
        SDKLog.d("TPDAPIHelper", "isParamsValid=" + isParamsValid);

        // One format-mismatch code covers every failed check, so the listener cannot tell which
        // field was rejected.
        if (!isParamsValid) {
            clearCardData(cardNumber, yy, mm, ccv);
            if (listener != null)
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
            return;
        }

        try {
            task = new GetPrimeTask(context, url, appId, appKey, appName, identifier, cardNumber, yy, mm, ccv, storedC1, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            // Clearing here as well means the buffers hold no card data after a task fails to
            // start.
            clearCardData(cardNumber, yy, mm, ccv);

            if (listener != null)
                listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
        }
    }

    /**
     * Uses the fixed fraud URL plus the device identifier from Securities. Unlike the other calls,
     * its catch separates a JSONException (format mismatch) from any other exception (unknown
     * error).
     */
    protected static void getFraudId(Context context, int appId, String appKey, String storedC1, TPDTaskListener listener) {
        TPDAPI apiType = TPDAPI.GetFraudId;

        boolean isNetworkAvailable = TPDUtil.isNetworkAvailable(context);

        if (!isNetworkAvailable && listener != null) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, apiType);
            return;
        }

        String url = url(TPDSetup.getServerType(), apiType);
        String identifier = Securities.getIdentifier(context);

        GetFraudIdTask task;

        try {
            task = new GetFraudIdTask(context, url, appId, appKey, storedC1, identifier, listener, apiType);
            task.startTask();
        } catch (Exception e) {
            if (listener != null) {
                if (e instanceof JSONException)
                    listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, apiType);
                else
                    listener.onTaskFailed(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN, apiType);
            }
        }
    }

    /**
     * Has no network check and no listener. The URL is the fixed log endpoint, and any exception
     * from building or starting LogTask is only written to SDKLog, so reporting never throws to
     * the caller.
     */
    protected static void sendReport(Context context, int appId, String appKey, String name, String type, String getPrimeType, int status, String msg, String androidMerchantId, String androidPublicKey, String c1) {

        TPDAPI apiType = TPDAPI.LogTask;
        String url = url(TPDSetup.getServerType(), apiType);
        LogTask task;

        try {
            task = new LogTask(context, url, appId, appKey, name, type, getPrimeType, status, msg, androidMerchantId, androidPublicKey, c1, apiType);
            task.startTask();
        } catch (Exception e) {
            SDKLog.e("TPDAPIHelper", "exception occurred while sendReport , e :" + Log.getStackTraceString(e));
        }
    }

    /**
     * Clears the information inputted by user.
     * Which are the card number, the expiration date and the CCV.<br>
     */
    protected static void clearCardData(StringBuffer cardNumber, StringBuffer year, StringBuffer month, StringBuffer ccv) {

        // delete(0, length) empties each buffer in place, so every holder of the same StringBuffer
        // sees it empty afterwards. A null argument throws NullPointerException.
        cardNumber.delete(0, cardNumber.length());
        year.delete(0, year.length());
        month.delete(0, month.length());
        ccv.delete(0, ccv.length());
    }
}
