package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDJkoPayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * This class will help you to get jko pay Prime which is required for payment.
 * <p/>
 */
public class TPDJkoPay implements TPDTaskListener {

    /**
     * Package name for jkopay app.
     */
    private static final String JKO_PAY_PACKAGE_NAME = "com.jkos.app";
    /**
     * The callback for executing when getting prime success.
     */
    private TPDJkoPayGetPrimeSuccessCallback getPrimeSuccessCallback;
    /**
     * This will be executed when something wrong in the progress.
     */
    private TPDGetPrimeFailureCallback getPrimeFailureCallback;
    /**
     * ApplicationContext
     */
    private Context context;
    /**
     * App deep link or http link used to return after payment.
     */
    private String returnUrl;
    /**
     * Listener for receiving the parsed result.
     */
    private TPDJkoPayResultListener resultListener;

    /**
     * init TPDJkoPay, pass in returnUrl for returning to application or callback url.
     *
     * @param context   Context
     * @param returnUrl App deep link or http link.
     */
    public TPDJkoPay(Context context, String returnUrl) throws TPDJkoPayException {
        // A null or invalid return URL is rejected up front, so getPrime and parseToJkoPayResult
        // can rely on returnUrl being set.
        if (returnUrl == null || !Validation.isUriValid(returnUrl)) {
            throw new TPDJkoPayException(TPDErrorConstants.MSG_INVALID_RETURN_URL + " : " + returnUrl);
        }
        // Only the application context is kept. That is why redirectWithUrl must add
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.returnUrl = returnUrl;
    }

    /**
     * Check if jkoPay is available on your device or not.
     * This will also return true if checked on tablet.
     *
     * @return boolean
     */
    public static boolean isJkoPayAvailable(Context context) {
        // Tablets count as available without checking whether the app is installed.
        if (TPDUtil.isTablet(context)) {
            return true;
        } else {
            return isJkoPayInstalled(context);
        }
    }

    /**
     * Check if jkoPay is installed on your device or not.
     *
     * @return boolean
     */
    private static boolean isJkoPayInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent.
            pm.getPackageInfo(JKO_PAY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Get the jko pay prime.
     *
     * @param getPrimeSuccess The callback for executing when getting prime success.
     * @param getPrimeFailure This will be executed when something wrong in the progress.
     */
    public void getPrime(TPDJkoPayGetPrimeSuccessCallback getPrimeSuccess, TPDGetPrimeFailureCallback getPrimeFailure) {
        try {
            if (isJkoPayAvailable(context)) {
                String callbackUrl = "";
                String deepLink = "";
                // The check ignores case, and https also starts with "http". An http return URL
                // goes to the callback URL and anything else goes to the deep link, so exactly one
                // of the two is non-empty.
                boolean isHttp = returnUrl.toLowerCase().startsWith("http");
                if (isHttp) {
                    // HTTP return URLs need Android M (API 23) or later, otherwise the call fails
                    // with 88015.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (getPrimeFailure != null) {
                            getPrimeFailure.onFailure(TPDErrorConstants.ERROR_TPD_ANDROID_VERSION_NOT_SUPPORT, TPDErrorConstants.MSG_TPD_ANDROID_VERSION_NOT_SUPPORT);
                        }
                        return;
                    }
                    callbackUrl = returnUrl;
                } else {
                    deepLink = returnUrl;
                }
                // Callbacks are stored only once the request will be sent. Earlier failures go
                // straight to the passed callback.
                this.getPrimeSuccessCallback = getPrimeSuccess;
                this.getPrimeFailureCallback = getPrimeFailure;
                TPDAPIHelper.getJkoPayPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), callbackUrl, deepLink, this);
            } else {
                if (getPrimeFailure != null) {
                    getPrimeFailure.onFailure(TPDErrorConstants.ERROR_JKO_PAY_IS_UNAVAILABLE, TPDErrorConstants.MSG_JKO_PAY_IS_UNAVAILABLE);
                }
            }
        } catch (Exception e) {
            if (getPrimeFailure != null) {
                getPrimeFailure.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
            }
        }
    }

    /**
     * Redirect to payment url on browser.
     *
     * @param paymentUrl Payment url.
     */
    public void redirectWithUrl(String paymentUrl) {
        Uri uri = Uri.parse(paymentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Required because the stored context is an application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Call this method to parse the incoming data from jkoPay or return url to your app.
     *
     * @param context           Context
     * @param uri               The incoming link from jkoPay.
     * @param listener          listener for receiving the parsed result.
     */
    public void parseToJkoPayResult(Context context, Uri uri, TPDJkoPayResultListener listener) {
        if (listener == null) {
            Log.e("TPDJkoPay", "TPDJkoPayResultListener must be given.");
            return;
        }
        // The listener is kept so the ConfirmJkoPay reply can reach it in onTaskSuccess or
        // onTaskFailed.
        this.resultListener = listener;
        if (uri == null || uri.toString().isEmpty()) {
            listener.onParseFail(TPDErrorConstants.ERROR_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT, TPDErrorConstants.MSG_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT);
            return;
        }
        SDKLog.d("TPDJkoPay", "Now parsing incoming intent:" + uri.toString());
        // The incoming URI must contain the full return URL as a substring, or it is treated as
        // unrelated.
        if (!uri.toString().contains(returnUrl)) {
            listener.onParseFail(TPDErrorConstants.ERROR_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT, TPDErrorConstants.MSG_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT);
            return;
        }
        try {
            // Uri.getQueryParameter throws on opaque URIs, so such input is caught and reported
            // with the same 88014 code as a missing url_id.
            if (uri.getQueryParameter("url_id") == null) {
                listener.onParseFail(TPDErrorConstants.ERROR_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT, TPDErrorConstants.MSG_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT);
                return;
            }
        } catch (Exception e) {
            listener.onParseFail(TPDErrorConstants.ERROR_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT, TPDErrorConstants.MSG_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT);
            return;
        }

        // url_id is the only value sent to confirm the payment, and the outcome arrives
        // asynchronously.
        TPDAPIHelper.confirmJkoPay(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), uri.getQueryParameter("url_id"), this);
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetJkoPayPrime:
                try {
                    String prime = response.getString("prime");
                    if (getPrimeSuccessCallback != null) {
                        getPrimeSuccessCallback.onSuccess(prime);
                    }
                } catch (JSONException exception) {
                    if (getPrimeFailureCallback != null) {
                        getPrimeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                break;
            case ConfirmJkoPay:
                // All four fields are required and status must parse as an integer. Any failure,
                // including NumberFormatException, is reported as -4.
                try {
                    String status = response.getString("status");
                    String rec_trade_id = response.getString("rec_trade_id");
                    String bank_transaction_id = response.getString("bank_transaction_id");
                    String order_number = response.getString("order_number");
                    if (resultListener != null) {
                        resultListener.onParseSuccess(TPDJkoPayResult.getInstance(Integer.parseInt(status), rec_trade_id, bank_transaction_id, order_number));
                    }
                } catch (Exception exception) {
                    if (resultListener != null) {
                        resultListener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                break;
            default:
                SDKLog.e("TPDJkoPay", "Wrong tpdApi:" + tpdApi);
                break;
        }

    }

    @Override
    public void onTaskFailed(int status, String reason, TPDAPIHelper.TPDAPI tpdapi) {
        switch (tpdapi) {
            case GetJkoPayPrime:
                if (getPrimeFailureCallback != null) {
                    getPrimeFailureCallback.onFailure(status, reason);
                }
                break;
            case ConfirmJkoPay:
                if (resultListener != null) {
                    resultListener.onParseFail(status, reason);
                }
                break;
            default:
                SDKLog.e("TPDJkoPay", "Wrong tpdApi:" + tpdapi);
                break;
        }
    }

}
