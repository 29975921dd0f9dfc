package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDEasyWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDEasyWalletResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDEasyWalletException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

/**
 * <h>TPDEasyWallet - For getting Easy Wallet payment prime</h><br>
 * <p>
 * Step:
 * 1. Instantiate an TPDEasyWallet object.
 * 2. Call "getPrime" to get prime with two callbacks - success and failure.
 * 3. For success, receive the prime string, then send to your server.<br>
 * For failure, check out the status and message, then handle errors for your own.
 * 4. Once the getting prime procedure starts, if it is redirect to a any RedirectUrl, please receive it from your Activity.(AndroidManifest.xml)
 * 5. Once you claims a redirect Url You need to instantiate an TPDEasyWallet object and parse the result url.
 * 6. Call parseToEasyWalletResult to get TPDEasyWalletResult with two callbacks - success and failure.
 * 7. For success, the TPDEasyWalletResultListener gives the TPDEasyWalletResult object, then use the content inside as you need.<br>
 * For failure, the TPDEasyWalletResultListener gives the status and message, then handle errors for your own.<br>
 */
public class TPDEasyWallet implements TPDTaskListener {

    // getPrime
    private Context context;
    private String returnUrl;
    /**
     * getPrime sets these two callbacks and onTaskSuccess/onTaskFailed read them. A second
     * getPrime call replaces the callbacks of the first.
     */
    private TPDEasyWalletGetPrimeSuccessCallback primeSuccessCallback;
    private TPDGetPrimeFailureCallback primeFailureCallback;

    // Parsing result
    private TPDEasyWalletResultListener resultListener;

    /**
     * New an Easy Wallet instance
     *
     * @param context   For querying Package Manager.
     * @param returnUrl For Easy Wallet redirect.
     */
    public TPDEasyWallet(Context context, final String returnUrl) throws TPDEasyWalletException {
        // A null or malformed return URL fails here, so every later step can assume returnUrl is
        // non-null. The context must be non-null, because getApplicationContext is called on it.
        if (returnUrl == null || !Validation.isUriValid(returnUrl)) {
            throw new TPDEasyWalletException(TPDErrorConstants.MSG_INVALID_RETURN_URL + " : " + returnUrl);
        } else {
            // Only the application context is kept, so this object does not hold on to the calling
            // Activity.
            this.context = context.getApplicationContext();
            this.returnUrl = returnUrl;
        }
    }

    /**
     * @return boolean - If this device is able to use Easy Wallet.
     */
    public static boolean isAvailable(Context context) {
        // Tablets are always treated as able to use Easy Wallet.
        if (TPDUtil.isTablet(context)) {
            // A tablet reports true without checking whether the wallet package is installed.
            return true;
        }
        return isEasyWalletInstalled(context);
    }

    /**
     * Check if Easy Wallet app is installed.
     *
     * @return boolean - If Easy Wallet is installed.
     */
    private static boolean isEasyWalletInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Android throws NameNotFoundException when the package is absent, so reaching the
            // next line means it is installed.
            pm.getPackageInfo("com.easycard.wallet", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Start an Easy Wallet payment make-up procedure to get prime with two callbacks - success and failure.<br>
     * For success, receive the prime string, then send to your server.<br>
     * For failure, check out the status and message, then handle errors for your own.
     *
     * @param primeSuccessCallback callback gives prime
     * @param primeFailureCallback callback gives failure message
     */
    public void getPrime(TPDEasyWalletGetPrimeSuccessCallback primeSuccessCallback, TPDGetPrimeFailureCallback primeFailureCallback) {
        try {
            if(isAvailable(context)){
                String returnUrlHttp = "";
                String returnUrlNonHttp = "";
                // Build.VERSION.SDK is the API level as a string, so it is parsed before the
                // comparison with VERSION_CODES.M.
                Integer sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                if (returnUrl.toLowerCase().startsWith("http")) {
                    if (sdkVersion < Build.VERSION_CODES.M) {
                        if (primeFailureCallback != null) {
                            primeFailureCallback.onFailure(TPDErrorConstants.ERROR_TPD_ANDROID_VERSION_NOT_SUPPORT, TPDErrorConstants.MSG_TPD_ANDROID_VERSION_NOT_SUPPORT);
                        }
                        return;
                    }
                    returnUrlHttp = returnUrl;
                } else {
                    returnUrlNonHttp = returnUrl;
                }
                // The callbacks are stored before the request starts, so the task listener can
                // route the response to them.
                this.primeSuccessCallback = primeSuccessCallback;
                this.primeFailureCallback = primeFailureCallback;
                TPDAPIHelper.getEasyWalletPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(),
                        returnUrlHttp, returnUrlNonHttp, this);
            }else if(primeFailureCallback != null){
                // This is reported only when a failure callback was given. Otherwise the call does
                // nothing.
                primeFailureCallback.onFailure(TPDErrorConstants.ERROR_EASY_WALLET_IS_UNAVAILABLE, TPDErrorConstants.MSG_EASY_WALLET_IS_UNAVAILABLE);
            }
        } catch (Exception e) {
            if (primeFailureCallback != null) {
                primeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
            }
        }
    }

    /**
     * Start redirect with a url of Easy Wallet.
     *
     * @param url Easy Wallet payment url
     */
    public void redirectWithUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the stored context is the application context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parse the incoming redirect intent of Easy Wallet(AndroidManifest.xml)
     * Call this method to start a procedure to get the Easy Wallet payment result.<br>
     * For success, TPDEasyWalletResultListener gives the TPDEasyWalletResult object, then use the content inside as you need.<br>
     * For failure, TPDEasyWalletResultListener gives the status and message, then handle errors for your own.<br>
     *
     * @param uri  Data object of this incoming redirect intent.
     * @param tpdEasyWalletResultListener - Listener for parsing result.
     */
    public void parseToEasyWalletResult(Context context, Uri uri, TPDEasyWalletResultListener tpdEasyWalletResultListener) {

        if (tpdEasyWalletResultListener == null) {
            Log.e("TPDEasyWallet", "TPDEasyWalletResultListener must be given.");
            return;
        }
        // The listener is stored so that the later ConfirmEasyWallet response reaches it.
        this.resultListener = tpdEasyWalletResultListener;

        if (uri != null && !uri.toString().isEmpty()) {
            SDKLog.d("TPDEasyWallet", "Now parsing incoming intent:" + uri.toString());

            // The match is a substring test, so the return URL can appear anywhere in the incoming
            // URI, not only as a prefix.
            if (uri.toString().contains(returnUrl)) {
                try {
                    // getQueryParameter throws on a non-hierarchical URI. The catch below turns
                    // that into the same 88017 failure as a missing url_id.
                    if (uri.getQueryParameter("url_id") == null) {
                        tpdEasyWalletResultListener.onParseFail(TPDErrorConstants.ERROR_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT, TPDErrorConstants.MSG_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT);
                        return;
                    }
                } catch (Exception ex) {
                    tpdEasyWalletResultListener.onParseFail(TPDErrorConstants.ERROR_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT, TPDErrorConstants.MSG_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT);
                    return;
                }
            } else {
                tpdEasyWalletResultListener.onParseFail(TPDErrorConstants.ERROR_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT, TPDErrorConstants.MSG_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT);
                return;
            }

            // This uses the context passed to this method, not the stored field, to read the app
            // ID and key.
            TPDAPIHelper.confirmEasyWallet(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), uri.getQueryParameter("url_id"), this);
        } else {
            // A null or empty URI gets the same 88017 code as every other rejected input here.
            tpdEasyWalletResultListener.onParseFail(TPDErrorConstants.ERROR_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT, TPDErrorConstants.MSG_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT);
        }
    }

    // from TPDTaskListener
    @Override
    public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetEasyWalletPrime:
                try {
                    String prime = result.getString("prime");
                    // The field is copied to a local before the null check, and the callback is
                    // invoked through that local.
                    TPDEasyWalletGetPrimeSuccessCallback callback = primeSuccessCallback;
                    if (callback != null) {
                        callback.onSuccess(prime);
                    }
                } catch (JSONException ex) {
                    TPDGetPrimeFailureCallback primeFailureCallback = this.primeFailureCallback;
                    if (primeFailureCallback != null) {
                        // A response without a "prime" string is reported as -4.
                        primeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                break;
            case ConfirmEasyWallet:
                try {
                    String status = result.getString("status");
                    String recTradeId = result.getString("rec_trade_id");
                    String bankTransactionId = result.getString("bank_transaction_id");
                    String orderNumber = result.getString("order_number");
                    TPDEasyWalletResultListener listener = resultListener;
                    if (listener != null) {
                        // The status arrives as a string and is parsed to int. Any missing key or
                        // a non-numeric status lands in the catch below as -4.
                        listener.onParseSuccess(TPDEasyWalletResult.getInstance(
                                Integer.parseInt(status), recTradeId, bankTransactionId, orderNumber
                        ));
                    }
                } catch (Exception ex) {
                    TPDEasyWalletResultListener listener = resultListener;
                    if (listener != null) {
                        listener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                break;
            default:
                // Any other API value is only logged, and no callback fires.
                SDKLog.e("TPDEasyWallet", "Wrong tpdApi:" + tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        // The server status and message are passed to the caller unchanged.
        switch (tpdApi) {
            case GetEasyWalletPrime:
                TPDGetPrimeFailureCallback primeFailureCallback = this.primeFailureCallback;
                if (primeFailureCallback != null) {
                    primeFailureCallback.onFailure(status, message);
                }
                break;
            case ConfirmEasyWallet:
                TPDEasyWalletResultListener listener = resultListener;
                if (listener != null) {
                    listener.onParseFail(status, message);
                }
                break;
            default:
                SDKLog.e("TPDEasyWallet", "Wrong tpdApi:" + tpdApi);
        }
    }
}
