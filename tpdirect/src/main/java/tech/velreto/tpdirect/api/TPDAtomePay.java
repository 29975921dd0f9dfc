package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.atomepay.AtomePayEventObserver;
import tech.velreto.tpdirect.api.atomepay.AtomePayUtil;
import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.callback.TPDAtomePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDAtomePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * This class is offering functions to get prime from / parse ATOME Pay Result.
 */
public class TPDAtomePay extends TPDBasePaymentType implements TPDTaskListener {

    /**
     * App deeplink / https Uri, ex : http://example.com/ (返回網頁),
     * stsexample://stsexample_case_5/（返回app）
     * {@link TPDAtomePay#getPrime(TPDAtomePayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback)}
     */
    private final String returnUrl;

    /**
     * ATOME Pay Event Observer registered on the {@link EventBus}
     */
    private final AtomePayEventObserver observer;

    /**
     * Notifier instance from ATOME Pay result parsing {@link TPDAtomePay#parseToAtomePayResult(Context, Uri, TPDAtomePayResultListener)}
     */
    private TPDAtomePayResultListener resultListener;

    /**
     * This constructor is important to setup ATOME Pay configuration.
     *
     * @param returnUrl App deeplink / https Uri, ex : http://example.com/ (返回網頁),
     *                  stsexample://stsexample_case_5/（返回app）
     *                  The returnUrl will used at {@link TPDAtomePay#getPrime(TPDAtomePayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback)}.
     */
    public TPDAtomePay(@NonNull Context context, @NonNull String returnUrl) throws TPDAtomePayException {
        // The base class keeps the Context; getPrime and parseToAtomePayResult below rely on it
        // for network and setup lookups.
        super(context);

        // An invalid returnUrl throws before anything is saved or assigned, so every constructed
        // instance holds a URL that passed Validation.isUriValid.
        if (Validation.isUriValid(returnUrl)) {
            saveUriToTPDSetup(context, returnUrl);
            this.returnUrl = returnUrl;
            // The observer is obtained here but registered on the bus only when getPrime runs.
            observer = AtomePayEventObserver.getInstance(context);
            setEventBus(EventBus.getDefault());
        } else {
            throw new TPDAtomePayException(TPDErrorConstants.MSG_TPDATOMEPAY_INVALID_APP_URI + " : " + returnUrl);
        }
    }

    /**
     * Check if the ATOME Pay availability.
     *
     * @param context {@link Context}
     * @return true if the ATOME Pay is available, otherwise return false.
     */
    public static boolean isAtomePayAppAvailable(@NonNull Context context) {
        //Skip the pay available check at app.
        SharedPreferences sp = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // A "skip_pay_available" flag in the "tech.velreto.tpdirect" preferences short-circuits the
        // package check and reports the app as available.
        if (sp.getBoolean("skip_pay_available", false)) {
            return true;
        }

        //check at sdk
        final PackageManager pm = context.getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; any
            // installed versionCode of 1 or more counts as available.
            PackageInfo pi = pm.getPackageInfo("tw.atome.paylater", 0);
            return 1 <= pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("TPDAtomePay", e.toString());
        }

        // Reached only when the package lookup failed.
        return false;
    }

    private void registerObserver() {
        // Falls back to the default bus when none was set, so postPrimeFailure always has a bus
        // after this call.
        if (eventBus == null) {
            setEventBus(EventBus.getDefault());
        }

        // The guard keeps repeated getPrime calls from registering the same observer twice.
        if (!eventBus.isRegistered(observer)) {
            eventBus.register(observer);
        }
    }

    /**
     * Get ATOME Pay Prime for backend use.
     *
     * @param tpdAtomePayGetPrimeSuccessCallback the callback of get atome pay prime success
     * @param tpdGetPrimeFailureCallback         the callback of get atome pay prime failed
     */
    public void getPrime(@NonNull final TPDAtomePayGetPrimeSuccessCallback tpdAtomePayGetPrimeSuccessCallback, @NonNull final TPDGetPrimeFailureCallback tpdGetPrimeFailureCallback) {
        registerObserver();

        // Callbacks must be set before the checks below, because early failures are posted as
        // events that the observer forwards to these callbacks.
        observer.setPrimeCallbacks(tpdAtomePayGetPrimeSuccessCallback, tpdGetPrimeFailureCallback);

        // Checks run in a fixed order: the network first, then the app, then the Android version.
        // Only the first failing check is reported.
        if (!TPDUtil.isNetworkAvailable(context)) {
            postPrimeFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.NoNetwork);
            return;
        } else if (!isAtomePayAppAvailable(context)) {
            postPrimeFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.NoAtomeApp);
            return;
        }

        String checkoutUrl = "";
        String checkoutUrlId = "";

        // Build.VERSION.SDK is the API level as a string. http(s) return URLs are rejected below
        // API level 23.
        int androidVersion = Integer.parseInt(Build.VERSION.SDK);
        // The lowercase prefix "http" matches both http and https, in any letter case.
        if (returnUrl.toLowerCase().startsWith("http") && androidVersion < Build.VERSION_CODES.M) {
            postPrimeFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
            return;
        } else if (returnUrl.toLowerCase().startsWith("http")) {
            checkoutUrl = returnUrl;
        } else {
            checkoutUrlId = returnUrl;
        }

        int appId = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();

        AtomePayUtil.getAtomePayPrime(context, appId, appKey, checkoutUrl, checkoutUrlId);
    }

    /**
     * Posts on the instance eventBus. getPrime calls registerObserver first, so the bus is set on
     * that path.
     */
    void postPrimeFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON failureReason) {
        AtomePayEventObserver.AtomePayGetPrimeFailEvent event = new AtomePayEventObserver.AtomePayGetPrimeFailEvent(failureReason);
        eventBus.post(event);
    }

    /**
     * For ATOME Pay backend use to get result for cgi call.
     *
     * @param context                   {@link Context}
     * @param uri                       data Uri from RETURN_URL.
     * @param tpdAtomePayResultListener the callback of atome pay parse to result
     */
    public void parseToAtomePayResult(@NonNull final Context context, @NonNull final Uri uri, @NonNull final TPDAtomePayResultListener tpdAtomePayResultListener) {
        if (tpdAtomePayResultListener == null) {
            Log.e("TPDAtomePay", "TPDLinePayResultListener must be given.");
            return;
        }

        // Stored because reportInvalidResult and the task callbacks use it later. A second call
        // replaces the listener for any confirm still pending.
        resultListener = tpdAtomePayResultListener;
        observer.setTPDAtomePayResultListener(tpdAtomePayResultListener);

        // An invalid Uri is reported as 88021 before the network is checked. When there is no
        // network, -3 is reported instead.
        if (AtomePayUtil.isUriInvalid(uri)) {
            reportInvalidResult();
        } else if (!TPDUtil.isNetworkAvailable(context)) {
            tpdAtomePayResultListener.onParseFail(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
        } else {
            String appKey = TPDSetup.getInstance(context).getAppKey();
            // getQueryParameter returns null when "url_id" is absent, and that null is passed on
            // unchanged.
            String paymentId = uri.getQueryParameter("url_id");

            // The result arrives in onTaskSuccess or onTaskFailed on this instance.
            AtomePayUtil.confirmAtomePay(context, appKey, paymentId, this);
        }
    }

    private void reportInvalidResult() {
        resultListener.onParseFail(TPDErrorConstants.ERROR_TPD_ATOMEPAY_INVALID_DATA_FOR_PARSING_ATOMEPAY_RESULT, "parameter error, Invalid data for parsing ATOME Pay Result.");
    }

    @Override
    public void onTaskSuccess(JSONObject object, TPDAPIHelper.TPDAPI api) {
        observer.setTPDAtomePayResultListener(resultListener);

        try {
            // A missing key or a non-numeric "status" throws, and the catch below reports it.
            TPDAtomePayResult result = new TPDAtomePayResult(
                    Integer.parseInt(object.getString("status")),
                    object.getString("rec_trade_id"),
                    object.getString("bank_transaction_id"),
                    object.getString("order_number")
            );

            resultListener.onParseSuccess(result);

        } catch (Exception e) {
            // The failure code is the ordinal of Unknown, so reordering that enum changes the code
            // the app receives.
            resultListener.onParseFail(AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.Unknown.ordinal(), e.getMessage());
        }
    }

    @Override
    public void onTaskFailed(int statusCode, String errorMsg, TPDAPIHelper.TPDAPI api) {
        observer.setTPDAtomePayResultListener(resultListener);

        // A failure is both posted on the default EventBus (not the instance eventBus) and
        // delivered directly to resultListener.
        AtomePayEventObserver.ConfirmAtomePayFailureEvent event = new AtomePayEventObserver.ConfirmAtomePayFailureEvent(AtomePayEventObserver.ConfirmAtomePayFailureEvent.FAILURE_REASON.Unknown);
        event.setMessage(errorMsg);
        EventBus.getDefault().post(event);
        resultListener.onParseFail(statusCode, errorMsg);
    }
}
