/*
 * Runs a Pi Wallet payment whose outcomes travel through an event bus rather than direct calls.
 * The constructor validates the return URL, stores it through the base class, and picks up the
 * shared PiWalletEventObserver and the default EventBus. getPrime registers the observer, gives it
 * the prime callbacks, and after network and app checks hands the return URL to PiWalletUtils as
 * either an http URL or a URL scheme; failures are posted as events to the observer.
 * parseToPiWalletResult gives the observer the result listener and asks PiWalletUtils to confirm
 * the payment with the returned url_id.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.api.piwallet.PiWalletEventObserver;
import tech.velreto.tpdirect.api.piwallet.PiWalletUtils;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDPiWalletException;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Pi Wallet payment type: gets a prime and confirms the result returned to the merchant app.
 */
public class TPDPiWallet extends TPDBasePaymentType {

    /**
     * Kept exactly as given, unlike TPDLinePay, which converts it to the application context.
     */
    private final Context context;
    private final PiWalletEventObserver eventObserver;
    private final String returnUrl;
    /**
     * Set by parseToPiWalletResult and used for its immediate failures. The observer is given the
     * same listener for the confirm outcome.
     */
    private TPDPiWalletResultListener resultListener;

    /**
     * @param context   Context
     * @param returnUrl The uri to return to, either an http url or a custom url scheme.
     *                  For example: "http://your-domain/path" or "customUrlScheme://"
     */
    public TPDPiWallet(@NonNull final Context context, @NonNull final String returnUrl) throws TPDPiWalletException {
        super(context);
        if (Validation.isUriValid(returnUrl)) {
            this.context = context;
            this.saveUriToTPDSetup(context, returnUrl);
            this.returnUrl = returnUrl;
            this.eventObserver = PiWalletEventObserver.getInstance();
            this.setEventBus(EventBus.getDefault());
        } else {
            throw new TPDPiWalletException(TPDErrorConstants.MSG_TPD_PI_WALLET_INVALID_APP_URI + " : " + returnUrl);
        }
    }

    public static boolean isPiWalletAvailable(@NonNull final Context context) {
        // A true skip_pay_available flag in the SDK's private preferences bypasses the
        // installed-app check entirely.
        if (context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE).getBoolean("skip_pay_available", false)) {
            return true;
        }
        final int expectVersionCode = 1;
        final PackageManager pm = context.getPackageManager();
        try {
            // The Sandbox server type checks a different app package from every other server type.
            String packageName = (TPDSetup.getServerType() == TPDServerType.Sandbox) ? "tw.com.pchome.android.pi.partner" : "tw.com.pchome.android.pi";
            final int realVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
            // Any installed version with versionCode 1 or higher passes. A missing app is logged
            // and gives false.
            return expectVersionCode <= realVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("TPDPiWallet", e.toString());
            return false;
        }
    }


    private boolean checkPrerequisites() {
        // Network is checked first, so with neither a network nor the app, the reported reason is
        // NoNetwork.
        if (!TPDUtil.isNetworkAvailable(context)) {
            postPrimeFailure(PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.NoNetwork);
            return false;
        } else if (!isPiWalletAvailable(context)) {
            postPrimeFailure(PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.NoPiWalletAPP);
            return false;
        } else {
            return true;
        }
    }

    private void reportParameterError() {
        this.resultListener.onParseFail(TPDErrorConstants.ERROR_TPD_ATOMEPAY_INVALID_DATA_FOR_PARSING_ATOMEPAY_RESULT, "parameter error, Invalid data for parsing ATOME Pay Result.");
    }

    private void postPrimeFailure(PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON failReason) {
        PiWalletEventObserver.PiWalletGetPrimeFailEvent piWalletGetPrimeFailEvent = new PiWalletEventObserver.PiWalletGetPrimeFailEvent(failReason);
        // The failure is posted on the bus rather than delivered through a direct call, and it
        // reaches the observer that getPrime registered with the failure callback.
        this.eventBus.post(piWalletGetPrimeFailEvent);
    }

    public void getPrime(@NonNull final TPDPiWalletGetPrimeSuccessCallback primeSuccessCallback, @NonNull final TPDGetPrimeFailureCallback primeFailureCallback) {
        // Registration and callbacks are set before the checks, so a failure event posted by
        // checkPrerequisites finds the observer ready.
        this.ensureEventObserverIsRegistered(eventObserver);
        eventObserver.setPrimeCallbacks(primeSuccessCallback, primeFailureCallback);
        if (checkPrerequisites()) {
            String httpUrl = "";
            String urlScheme = "";

            // Build.VERSION.SDK is the API level as a string; it is parsed here to compare against
            // VERSION_CODES.M, which is 23.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (returnUrl.toLowerCase().startsWith("http")) {
                // http return urls need API level 23 or higher
                if (sdkVersion < Build.VERSION_CODES.M) {
                    postPrimeFailure(PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
                    return;
                }
                httpUrl = returnUrl;
            } else {
                urlScheme = returnUrl;
            }
            PiWalletUtils.getPrime(this.context, httpUrl, urlScheme);
        }
    }

    /**
     * Parses the uri Pi Wallet returned to the merchant app and confirms the payment.
     * <p>
     * Reports to the listener if the parsing fails.
     * <p>
     *
     * @param context             Context
     * @param uri                 Uri, gen by Pi Wallet callback.
     * @param resultListener Listener to handle the result.
     */
    public void parseToPiWalletResult(@NonNull Context context, @NonNull Uri uri, @NonNull TPDPiWalletResultListener resultListener) {
        // The parameter is annotated non-null, but a null listener is only logged, since there is
        // no one to report to.
        if (resultListener == null) {
            Log.e("TPDPiWallet", "TPDLinePayResultListener must be given.");
            return;
        }
        this.resultListener = resultListener;
        // Both this object and the observer keep the listener: this object for the immediate
        // failures below, and the observer for the confirm outcome.
        eventObserver.setTPDPiWalletResultListener(resultListener);
        // The confirm result arrives through the observer, also when getPrime never ran here.
        ensureEventObserverIsRegistered(eventObserver);
        // An invalid uri is reported through reportParameterError and no request is sent.
        if (PiWalletUtils.isUriInvalid(uri)) {
            reportParameterError();
            return;
        }
        if (!TPDUtil.isNetworkAvailable(context)) {
            this.resultListener.onParseFail(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
            return;
        }

        // The confirm request carries the app key from TPDSetup and the url_id taken from the
        // returned uri.
        String appKey = TPDSetup.getInstance(context).getAppKey();
        String urlId = uri.getQueryParameter("url_id");

        try {
            // Only an exception thrown while sending is caught here, and it is reported as a
            // send-request failure; the response itself reaches the listener through the observer.
            PiWalletUtils.confirmPiWallet(context, appKey, urlId);
        } catch (Exception exception) {
            SDKLog.e("TPDPiWallet", exception.getMessage());
            resultListener.onParseFail(TPDErrorConstants.ERROR_PI_WALLET_SEND_REQUEST_FAILED, TPDErrorConstants.MSG_PI_WALLET_SEND_REQUEST_FAILED);
        }
    }
}
