/*
 * Drives a LINE Pay payment through two network requests, and both report back to this object as
 * the TPDTaskListener. The constructor validates the merchant app launch URI and stores it in
 * TPDSetup. getPrime checks availability, keeps the prime callbacks and asks TPDAPIHelper for a
 * prime. parseToLinePayResult checks the URI that LINE Pay returns and asks TPDAPIHelper to
 * confirm it with its action and url_id. onTaskSuccess and onTaskFailed route each response by its
 * TPDAPI value to the callbacks or listener stored by the earlier call, so those fields must be
 * set before the request is sent.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDLinePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDLinePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * LINE Pay payment type: gets a prime and confirms the result returned to the merchant app.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class TPDLinePay implements TPDTaskListener {
    // Set by getPrime just before the prime request is sent, and read when the GetLinePayPrime
    // response arrives. A second getPrime call replaces both callbacks, so only the latest pair
    // hears any pending response.
    private TPDLinePayGetPrimeSuccessCallback primeSuccessCallback;
    private TPDGetPrimeFailureCallback primeFailureCallback;
    private TPDLinePayResultListener resultListener;
    // This is the application context taken in the constructor. It is used for TPDSetup lookups
    // and availability checks, and to start the view intent in redirectWithUrl.
    private Context context;

    public TPDLinePay(@NonNull final Context context, @NonNull final String merchantAppLaunchUri) throws TPDLinePayException {

        // The launch URI is stored in TPDSetup only when it passes validation.
        // parseToLinePayResult later requires the returned URI to contain it, and getPrime sends
        // it with the prime request.
        if (Validation.isUriValid(merchantAppLaunchUri)) {
            this.context = context.getApplicationContext();
            TPDSetup.getInstance(context).saveMerchantAppLaunchUri(merchantAppLaunchUri);
        } else {
            // An invalid URI aborts construction, so a constructed instance always has its context
            // set.
            throw new TPDLinePayException(TPDErrorConstants.MSG_TPDLINEPAY_INVALID_APP_URI + " : " + merchantAppLaunchUri);
        }
    }

    public static boolean isLinePayAvailable(@NonNull final Context context) {
        // A tablet counts as available without any check on the LINE app. On other devices the
        // installed LINE app must be new enough.
        return TPDUtil.isTablet(context) || isLineAppVersionSupported(context);
    }

    private static boolean isLineAppVersionSupported(final Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            final String lineAppPackageName = "jp.naver.line.android";
            // Reads the int versionCode of the installed LINE app. The call throws
            // NameNotFoundException when the app is not installed, and that case yields false.
            final int lineVersionCode = pm.getPackageInfo(lineAppPackageName, 0).versionCode;
            final int lineVersionMinimum = 230;
            // For example, versionCode 229 gives false, while 230 or higher gives true.
            return lineVersionMinimum <= lineVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parses the uri LINE Pay returned to the merchant app and confirms the payment.
     * <p>
     * Reports to the listener if the parsing fails.
     * <p>
     *
     * @param context             Context
     * @param data                Uri, gen by LINE Pay callback.
     * @param tpdLinePayResultListener Listener to handle the result.
     */
    public void parseToLinePayResult(@NonNull Context context, @NonNull Uri data, @NonNull TPDLinePayResultListener tpdLinePayResultListener) {
        final String TAG = "TPDLinePay";
        // The parameter is annotated non-null, but a null listener is only logged, because there
        // is nowhere to report the failure.
        if (tpdLinePayResultListener == null) {
            Log.e(TAG, "TPDLinePayResultListener must be given.");
            return;
        }
        // Stored before any check so that the later ConfirmLinePay response, handled in
        // onTaskSuccess or onTaskFailed, reaches this listener.
        this.resultListener = tpdLinePayResultListener;
        if (data == null || data.toString().isEmpty()) {
            tpdLinePayResultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }

        SDKLog.d(TAG, "Now parsing incoming intent:" + data.toString());

        // This is a substring test against the launch URI saved at construction. A URI that
        // contains it anywhere passes, and any other URI is reported as invalid data.
        if (!data.toString().contains(TPDSetup.getInstance(context).getMerchantAppLaunchUri())) {
            tpdLinePayResultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }
        // Both query parameters are required. getQueryParameter throws for a URI that is not
        // hierarchical, and the catch turns that into the same parse failure.
        try {
            if (data.getQueryParameter("action") == null) {
                tpdLinePayResultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
                return;
            }
            if (data.getQueryParameter("url_id") == null) {
                tpdLinePayResultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
                return;
            }
        } catch (Exception e) {
            tpdLinePayResultListener.onParseFail(TPDErrorConstants.ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT, TPDErrorConstants.MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT);
            return;
        }

        // The outcome does not come back from this call. It arrives later in onTaskSuccess or
        // onTaskFailed under TPDAPI.ConfirmLinePay.
        TPDAPIHelper.confirmLinePay(context, TPDSetup.getInstance(context).getAppID(),
                TPDSetup.getInstance(context).getAppKey(), data.getQueryParameter("action"),
                data.getQueryParameter("url_id"), this);
    }

    public void getPrime(@NonNull final TPDLinePayGetPrimeSuccessCallback tpdLinePayGetPrimeSuccessCallback, @NonNull final TPDGetPrimeFailureCallback tpdTokenFailureCallback) {
        try {
            // Availability is checked before the callbacks are stored. On an unavailable device
            // the previously stored callbacks stay in place, and only the failure callback passed
            // here is told.
            if (isLinePayAvailable(context)) {

                this.primeSuccessCallback = tpdLinePayGetPrimeSuccessCallback;
                this.primeFailureCallback = tpdTokenFailureCallback;

                // The supported flag is computed separately from isLinePayAvailable. A tablet
                // without a new enough LINE app therefore still sends the request, with this flag
                // false.
                TPDAPIHelper.getLinePayPrime(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(), isLineAppVersionSupported(context),
                        TPDSetup.getInstance(context).getMerchantAppLaunchUri(), this);

            } else {
                if (tpdTokenFailureCallback != null) {
                    tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_LINE_PAY_IS_UNAVAILABLE, TPDErrorConstants.MSG_LINE_PAY_IS_UNAVAILABLE);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while checking availability or sending the request is reported
            // as an unknown error instead of being propagated.
            if (tpdTokenFailureCallback != null) {
                tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
            }
        }
    }

    // Opens paymentUrl in whatever app handles ACTION_VIEW. NEW_TASK is needed because the stored
    // context is the application context, not an Activity.
    public void redirectWithUrl(String paymentUrl) {
        Uri uri = Uri.parse(paymentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Handles the response of a finished API request.
     */
    @Override
    public void onTaskSuccess(@NonNull JSONObject responseJSONObject, @NonNull TPDAPIHelper.TPDAPI tpdApi) {
        final String TAG = "TPDLinePay";
        switch (tpdApi) {
            case GetLinePayPrime: {
                try {
                    // Both fields must be present, or a JSONException becomes an unknown error on
                    // the failure callback. cs_key is saved before prime is read, so it is stored
                    // even when prime is missing.
                    String csKey = responseJSONObject.getString("cs_key");
                    TPDSetup.getInstance(context).saveCsKey(csKey);
                    String prime = responseJSONObject.getString("prime");
                    if (primeSuccessCallback != null) {
                        primeSuccessCallback.onSuccess(prime);
                    }
                } catch (final JSONException jsonException) {
                    if (primeFailureCallback != null) {
                        primeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
            }
            break;
            case ConfirmLinePay: {
                try {
                    // All four fields are read as strings and status is parsed to an int. Because
                    // the catch takes any Exception, a non-numeric status (NumberFormatException)
                    // is reported as a parse failure, just like a missing field.
                    String status = responseJSONObject.getString("status");
                    String recTradeId = responseJSONObject.getString("rec_trade_id");
                    String bankTransactionId = responseJSONObject.getString("bank_transaction_id");
                    String orderNumber = responseJSONObject.getString("order_number");
                    if (resultListener != null) {
                        resultListener.onParseSuccess(TPDLinePayResult.generateTPDLinePayResult(Integer.parseInt(status), recTradeId, bankTransactionId, orderNumber));
                    }
                } catch (final Exception jsonException) {
                    if (resultListener != null) {
                        resultListener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
            }
            break;
            default: {
                // Only the two LINE Pay requests are expected here; any other TPDAPI is logged and
                // dropped.
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
                break;
            }
        }
    }

    @Override
    public void onTaskFailed(int statusCode, String errorMessage, @NonNull TPDAPIHelper.TPDAPI tpdApi) {
        final String TAG = "TPDLinePay";
        switch (tpdApi) {
            case GetLinePayPrime: {
                // The statusCode and errorMessage from the failed request are passed through
                // unchanged.
                if (primeFailureCallback != null) {
                    primeFailureCallback.onFailure(statusCode, errorMessage);
                }
                break;
            }
            case ConfirmLinePay: {
                if (resultListener != null) {
                    resultListener.onParseFail(statusCode, errorMessage);
                }
                break;
            }
            default: {
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
                break;
            }
        }
    }
}
