/*
 * Runs the LINE Pay flow on top of values kept in TPDSetup. The constructor validates and saves
 * the app's launch URI. getPrime asks the server for a prime and a cs_key when isLinePayAvailable
 * allows it. parseToLinePayResult checks the URI the app is reopened with against the saved launch
 * URI and asks the server to confirm the action and url_id it carries. Server answers come back to
 * onTaskSuccess or onTaskFailed, which dispatch on the API value to the stored token callbacks or
 * the stored result listener; every prime answer also triggers a fraud-id request whose c1 is
 * saved.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDLinePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

public class TPDLinePay implements TPDTaskListener {

    /**
     * The callbacks are set by getPrime and resultListener by parseToLinePayResult; the
     * asynchronous callbacks use whatever these hold when the server replies.
     */
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private TPDLinePayResultListener resultListener;

    /**
     * Only the application context is kept, which is why redirectWithUrl must add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * This API help you to activate LINE Pay payment process.
     *
     * @param merchantAppLaunchUri
     * The uri for UniversalLink or DeepLink
     * <ul>
     * <li>UniversalLink samples :<br>https://{your-url-host}/path</li>
     * <li>DeepLink samples :<br>tech.velreto.sample://path</li>
     * </ul>
     *
     * @throws TPDLinePayException
     */
    public TPDLinePay(Context context, String merchantAppLaunchUri) throws TPDLinePayException {
        // An invalid URI is reported and thrown before anything is saved, so no instance is
        // created.
        if (!Validation.isUriValid(merchantAppLaunchUri)) {
            String reportErrorMsg = "This app uri is invalid. : " + merchantAppLaunchUri;
            TPDReporter.sendFunctionFailedReport(context, "TPDLinePay", reportErrorMsg);
            throw new TPDLinePayException(reportErrorMsg);
        }

        this.context = context.getApplicationContext();

        // The saved URI is later matched against incoming intents in parseToLinePayResult and sent
        // with getLinePayPrime.
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(merchantAppLaunchUri);
    }
    /**
     *
     * Parse the incoming intent which contains return url to check the result.
     * @param context
     * @param incomingIntentData
     * The incoming intent for merchant to parse to check the result of LINE Pay process.
     * @param resultListener
     * A listener for processing result of LINE Pay
     */
    public void parseToLinePayResult(Context context, Uri incomingIntentData, TPDLinePayResultListener resultListener) {
        if (resultListener == null) {
            Log.e("TPDLinePay", "TPDLinePayResultListener must be given.");
        }

        // Stored before validation so that the ConfirmLinePay reply can reach it.
        this.resultListener = resultListener;

        if (incomingIntentData == null || incomingIntentData.toString().isEmpty()) {
            resultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }

        SDKLog.d("TPDLinePay", "Now parsing incoming intent:" + incomingIntentData.toString());

        if (!incomingIntentData.toString().contains(TPDSetup.getInstance(context).getMerchantAppLaunchUri())) {
            resultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }

        String action = "";
        String urlId = "";
        try {
            // Both action and url_id must be present; getQueryParameter throws for a
            // non-hierarchical URI, which the catch turns into the same parse failure.
            action = incomingIntentData.getQueryParameter("action");
            if (action == null) {
                resultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
                return;
            }
            urlId = incomingIntentData.getQueryParameter("url_id");
            if (urlId == null) {
                resultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
                return;
            }
        } catch (Exception exception) {
            resultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }

        // The confirm reply arrives in the ConfirmLinePay cases below.
        TPDAPIHelper.confirmLinePay(context, action, urlId, this);

    }

    /**
     * Check if Line Pay is available.
     * <p>Tablets are always supported; other devices need a supported version of the LINE app.</p>
     *
     * @param context
     * @return a Boolean which is true means this device support LINE Pay; false means this device doesn't support LINE Pay.
     */
    public static boolean isLinePayAvailable(Context context) {
        // A tablet counts as supported even without the LINE app; other devices depend on the
        // app-version check.
        if (TPDUtil.isTablet(context)) {
            return true;
        } else {
            return isLineAppVersionSupported(context);
        }
    }

    private static boolean isLineAppVersionSupported(Context context) {
        // The installed LINE app's versionCode must be at least 230, so 229 gives false and 230
        // gives true.
        int minimumSupportVersionCode = 230;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        int currentVersionCode;
        try {
            packageInfo = packageManager.getPackageInfo("jp.naver.line.android", 0);
            currentVersionCode = packageInfo.versionCode;

            return minimumSupportVersionCode <= currentVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An absent LINE app is reported and treated as unsupported.
            TPDReporter.sendExceptionHappendReport(context, e);
            return false;
        }
    }

    /**
     * After invoke the Line APP or browser to do LINE Pay is cancelled, success or fail, merchant could use this method to get prime to charge the order.
     *
     * @param tpdTokenSuccessCallback A callback for getPrime success
     * @param tpdTokenFailureCallback A callback for getPrime failure
     */
    public void getPrime(TPDTokenSuccessCallback tpdTokenSuccessCallback, TPDTokenFailureCallback tpdTokenFailureCallback) {
        try {
            // When LINE Pay is unavailable, the failure callback gets
            // ERROR_LINE_PAY_IS_UNAVAILABLE and the stored callbacks are left unchanged.
            if (TPDLinePay.isLinePayAvailable(context)) {
                successCallback = tpdTokenSuccessCallback;
                failureCallback = tpdTokenFailureCallback;
                // The app-version flag is sent separately from availability: a tablet without the
                // LINE app passes the check above but sends false here.
                TPDAPIHelper.getLinePayPrime(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        isLineAppVersionSupported(context),
                        TPDSetup.getInstance(context).getMerchantAppLaunchUri(),
                        this);
            } else {
                if (tpdTokenFailureCallback != null) {
                    tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_LINE_PAY_IS_UNAVAILABLE, TPDErrorConstants.MSG_LINE_PAY_IS_UNAVAILABLE);
                }
            }
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    public void redirectWithUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Needed because context is the application context, which cannot start an activity
        // without a new task.
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchBrowser);
    }


    @Override
    /** Internal callback, do not use in your app! **/
    public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI API) {
        switch (API) {
            case GetLinePayPrime:
                String prime = "";
                String linePayUrl = "";
                try {
                    // prime and cs_key must both be present; if either is missing, the success
                    // callback is not called and the caller gets ERROR_UNKNOWN.
                    prime = result.getString("prime");
                    String csKey = result.getString("cs_key");
                    // cs_key is saved before the caller hears of success.
                    TPDSetup.getInstance(context).saveCsKey(csKey);
                    if (successCallback != null) {
                        successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                // A fraud-id request follows every prime response, whether or not it could be
                // read.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                String c1 = "";
                try {
                    c1 = result.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDLinePay", " exception while get fraud id :" + e.getMessage());
                    return;
                }
                break;
            case ConfirmLinePay:
                String status;
                String recTradeId;
                String bankTransactionId;
                String orderNumber;
                try {
                    // All four fields are required and status must parse as an int, so "0" becomes
                    // 0; a missing field or a non-numeric status gives onParseFail with
                    // ERROR_UNKNOWN.
                    status = result.getString("status");
                    recTradeId = result.getString("rec_trade_id");
                    bankTransactionId = result.getString("bank_transaction_id");
                    orderNumber = result.getString("order_number");
                    if (resultListener != null)
                        resultListener.onParseSuccess(TPDLinePayResult.generateTPDLinePayResult(Integer.parseInt(status), recTradeId, bankTransactionId, orderNumber));
                } catch (Exception e) {
                    if (resultListener != null)
                        resultListener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    break;
                }
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + API);
        }
    }

    @Override
    public void onTaskFailed(int status, String errMsg, TPDAPIHelper.TPDAPI API) {
        switch (API) {
            case GetLinePayPrime:
                // The server's status and message go to the caller unchanged, then a fraud-id
                // request and a failure report follow.
                if (failureCallback != null) {
                    failureCallback.onFailure(status, errMsg);
                }
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(), this);

                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetLinePayPrime, "", status, errMsg, "", "");
                break;
            case GetFraudId:
                SDKLog.d("TPDLinePay", " Get fraud id failed :" + errMsg);
                // A failed fraud-id request has no callback; it is only logged and reported.
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", status, errMsg, "", "");
                return;
            case ConfirmLinePay:
                // The server's own status and message go to the result listener, then the failure
                // is reported.
                if (resultListener != null)
                    resultListener.onParseFail(status, errMsg);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.ConfirmLinePay, "", status, errMsg, "", "");
                break;
            default:
                SDKLog.e("TPDLinePay", "Wrong tpdApi:" + API);
        }
    }
}
