package tech.velreto.tpdirect.api.pluspay;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.base.TPDBasePaymentType;
import tech.velreto.tpdirect.api.pluspay.PlusPayEventObserver.PlusPayGetPrimeFailEvent;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * The entry point for PlusPay APIs, including getPrime & verify.
 */
public class TPDPlusPay extends TPDBasePaymentType {
    private static final String TAG = "TPDPlusPay";

    private final PlusPayEventObserver eventObserver;
    private TPDPlusPayResultListener listener;
    private final String returnUrl;

    /**
     * TPDPlusPay Constructor
     *  Note: If the applicationId of your App is com.example.app, Your URI maybe like "com.example.app://",
     *  or your URL maybe like "https://your.URL/path/"
     * @param context from SDK
     * @param returnUrl callback Url from PM user.
     */
    public TPDPlusPay(@NonNull Context context,
                      @NonNull String returnUrl) throws TPDCustomException {
        super(context);
        // returnUrl is validated before it is saved, so a rejected URL leaves TPDSetup untouched.
        preCheckReturnUrl(returnUrl);
        saveUriToTPDSetup(context, returnUrl);
        this.returnUrl = returnUrl;
        eventObserver = PlusPayEventObserver.getInstance();
        setEventBus(EventBus.getDefault());
    }

    /**
     * Check if PlusPay is available or not.
     * @param context current context
     * @return true if the target PM app exists or if user skip checking with specific SharePreference.
     */
    public static boolean isPlusPayAvailable(@NonNull Context context) {

        // Setting skip_pay_available to true in this preferences file skips the installed-app
        // check entirely.
        SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean isSkipCheckingPayAvailable = preferences.getBoolean("skip_pay_available", false);

        if(isSkipCheckingPayAvailable) {
            return true;
        }

        String targetPackage;
        int targetVersion;

        SDKLog.d(TAG, "ServerType: " + TPDSetup.getServerType());

        // Only Sandbox checks the test app. Every other server type checks the production package
        // and version.
        if (TPDSetup.getServerType() == TPDServerType.Sandbox) {
            targetPackage = "tw.com.pluspay.vendor.uat";
            targetVersion = 2;
        } else {
            targetPackage = "grasea.familife";
            targetVersion = 434;
        }
        return TPDUtil.isPackageSupported(context, targetPackage, targetVersion);
    }

    private boolean checkPrerequisites() {
        // Network is checked first, so an offline device reports NoNetwork even if the app is also
        // missing.
        if (!TPDUtil.isNetworkAvailable(context)) {
            postFailure(PlusPayGetPrimeFailEvent.FAILURE_REASON.NoNetwork);
            return false;
        }

        if (!isPlusPayAvailable(context)) {
            postFailure(PlusPayGetPrimeFailEvent.FAILURE_REASON.NoPlusPayAPP);
            return false;
        }

        return true;
    }

    /**
     * Needs listener to be set; parseToPlusPayResult assigns it before calling this.
     */
    private void notifyInvalidResult() {
        listener.onParseFail(
                TPDErrorConstants.ERROR_PLUS_PAY_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT,
                "parameter error, Invalid data for parsing Plus Pay Result.");
    }

    private void postFailure(PlusPayGetPrimeFailEvent.FAILURE_REASON reason) {
        PlusPayGetPrimeFailEvent event = new PlusPayGetPrimeFailEvent(
                reason
        );
        eventBus.post(event);
    }

    /**
     * This API will send a GetPrime request to the server.
     * @param successCallback for getting a Prime-Successfully.
     * @param failureCallback for some failure reasons.
     */
    public void getPrime(@NonNull TPDPlusPayGetPrimeSuccessCallback successCallback,
                         @NonNull TPDGetPrimeFailureCallback failureCallback) {
        // Registration and callbacks come before any check so that failures posted below reach the
        // caller's callbacks.
        ensureEventObserverIsRegistered(eventObserver);
        eventObserver.setPrimeCallbacks(successCallback, failureCallback);

        if (!checkPrerequisites()) return;

        String appLink = "";
        String appUri = "";
        int version = Integer.parseInt(Build.VERSION.SDK);

        // The prefix test ignores case, so HTTP and https URLs both go as app links, which need
        // Android 6.0 (M) or later. Any other URL is passed as a custom launch URI.
        if (returnUrl.toLowerCase().startsWith("http")) {
            if (version < Build.VERSION_CODES.M) {
                postFailure(PlusPayGetPrimeFailEvent.FAILURE_REASON.Android_Version_Not_Support);
                return;
            }
            appLink = returnUrl;
        } else {
            appUri = returnUrl;
        }

        PlusPayUtils.getPrime(context, appLink, appUri);
    }

    /**
     * Parse the data from PlusPay by rawData.
     *
     * @param context the context.
     * @param rawData the rawData.
     * @param listener for the Result that we called the verify API to get from the server.
     */
    public void parseToPlusPayResult(@NonNull Context context,
                                     @NonNull Uri rawData,
                                     @NonNull TPDPlusPayResultListener listener) {
        if(listener == null) {
            Log.e(TAG, "TPDPlusPayResultListener must be given.");
            return;
        }

        // Stored before validation because notifyInvalidResult and the failure paths below read
        // this field.
        this.listener = listener;
        eventObserver.setTPDPlusPayResultListener(listener);
        // The confirm result arrives through the observer, also when getPrime never ran here.
        ensureEventObserverIsRegistered(eventObserver);

        if(PlusPayUtils.isUriInvalid(rawData)) {
            notifyInvalidResult();
            return;
        }

        if(!TPDUtil.isNetworkAvailable(context)) {
            // -3 is the same offline status used for the Samsung Pay prime request.
            this.listener.onParseFail(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
            return;
        }

        String appKey = TPDSetup.getInstance(context).getAppKey();
        String urlID = rawData.getQueryParameter("url_id");
        // Errors while building or starting the confirm request are logged and reported as 88028.
        // The confirm result itself reaches the listener through the event observer.
        try{
            PlusPayUtils.confirmPlusPay(context, appKey, urlID);
        } catch (Exception e) {
            SDKLog.e(TAG, e.getMessage());
            this.listener.onParseFail(TPDErrorConstants.ERROR_PLUS_PAY_SEND_REQUEST_FAILED, TPDErrorConstants.MSG_PLUS_PAY_SEND_REQUEST_FAILED);
        }
    }

}
