/*
 * Builds endpoint URLs for a payment gateway and starts the network task behind each wallet, card
 * or CCV request. Each request method follows the same order: check connectivity, pick a sandbox
 * or production host from the server type held in TPDSetup, append a fixed path, then hand
 * everything to a task class's start method together with the listener and a TPDAPI tag. Failures
 * before or during start are reported through TPDTaskListener.onTaskFailed with an error code, a
 * message and that tag. The card methods also wipe the caller's StringBuffers whenever the request
 * ends early.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.ConfirmEasyWalletTask;
import tech.velreto.tpdirect.model.ConfirmJkoPayTask;
import tech.velreto.tpdirect.model.ConfirmLinePayTask;
import tech.velreto.tpdirect.model.GetCcvPrimeTask;
import tech.velreto.tpdirect.model.GetEasyWalletPrimeTask;
import tech.velreto.tpdirect.model.GetGooglePayPrimeTask;
import tech.velreto.tpdirect.model.GetJkoPayPrimeTask;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.GetPrimeTask;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.Securities;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDUtil;

public class TPDAPIHelper {

    /**
     * Tags each gateway call so url() can pick a path and listeners can tell which request failed.
     * The Get entries map to get-prime paths and the Confirm entries to redirect paths. The Atome,
     * Pi Wallet and Plus Pay entries are reached only through url(), since this class has no
     * request method for them.
     */
    public enum TPDAPI{
        GetPrime,//DirectPay
        GetCcvPrime,//DirectPay
        GetGooglePayPrime,
        GetLinePayPrime,
        GetSamsungPayPrime,
        GetJkoPayPrime,
        GetEasyWalletPrime,
        GetAtomePayPrime,
        GetPiWalletPrime,
        GetPlusPayPrime,
        ConfirmLinePay,
        ConfirmJkoPay,
        ConfirmEasyWallet,
        ConfirmAtomePay,
        ConfirmPiWallet,
        ConfirmPlusPay
    }

    /**
     * Returns the full endpoint for a server type and API tag. For example, url(Sandbox,
     * GetJkoPayPrime) gives TPDUrls.SANDBOX_URL + "/tpc/jko-pay/get-prime", and url(Production,
     * ConfirmJkoPay) gives TPDUrls.REDIRECT_PRODUCTION_URL + "/redirect/jko-pay/mobile".
     */
    public static String url(TPDServerType serverType, TPDAPI tpdapi){
        // Confirm tags are handled first because they use the separate redirect hosts. Their paths
        // are not in the switch below, so without these returns they would end up with an "NA"
        // path.
        if(tpdapi.equals(TPDAPI.ConfirmLinePay)){return redirectUrlLinePay(serverType);}
        if(tpdapi.equals(TPDAPI.ConfirmJkoPay)){return redirectUrlJkoPay(serverType);}
        if(tpdapi.equals(TPDAPI.ConfirmEasyWallet)){return redirectUrlEasyWallet(serverType);}
        if(tpdapi.equals(TPDAPI.ConfirmAtomePay)){return redirectUrlAtome(serverType);}
        if(tpdapi.equals(TPDAPI.ConfirmPiWallet)){return redirectUrlPiWallet(serverType);}
        if(tpdapi.equals(TPDAPI.ConfirmPlusPay)){return redirectUrlPlusPay(serverType);}
        // "NA" is the result for any server type or tag that no case matches, so an unknown value
        // yields a visible placeholder URL rather than a null.
        String host = "NA";
        String action = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.SANDBOX_URL;break;}
            case Production:{host = TPDUrls.PRODUCTION_URL;break;}
        }
        // Every Get tag has a case here, and every Confirm tag has already returned above, so
        // action is replaced for each value the enum currently has. A new enum value needs a case
        // here or an early return.
        switch (tpdapi){
            case GetPrime: {action = "/tpc/directpay/getprimeforapp";break;}
            case GetCcvPrime: {action = "/tpc/direct-pay/ccv/get-prime";break;}
            case GetGooglePayPrime: {action = "/tpc/google-pay/get-prime";break;}
            case GetLinePayPrime: {action = "/tpc/line-pay/get-prime";break;}
            case GetSamsungPayPrime: {action = "/tpc/samsung-pay/get-prime-mobile";break;}
            case GetJkoPayPrime: {action = "/tpc/jko-pay/get-prime";break;}
            case GetEasyWalletPrime: {action = "/tpc/easy-wallet/get-prime";break;}
            case GetAtomePayPrime: {action = "/tpc/atome/get-prime";break;}
            case GetPiWalletPrime: {action = "/tpc/pi-wallet/get-prime";break;}
            case GetPlusPayPrime: {action = "/tpc/plus-pay/get-prime";break;}

        }
        // Plain string concatenation, so the host constants must not end with a slash and each
        // path starts with one.
        return host + action;
    }

    /**
     * The six redirect helpers differ only in the wallet segment of the path. Each picks the
     * redirect host for the server type and keeps "NA" as the host for any other value.
     */
    private static String redirectUrlLinePay(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }

        return host + "/redirect/line-pay/mobile";
    }

    private static String redirectUrlJkoPay(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }
        return host + "/redirect/jko-pay/mobile";
    }

    private static String redirectUrlEasyWallet(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }
        return host + "/redirect/easy-wallet/mobile";
    }

    private static String redirectUrlPiWallet(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }
        return host + "/redirect/pi-wallet/mobile";
    }

    private static String redirectUrlPlusPay(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }
        return host + "/redirect/plus-pay/mobile";
    }

    private static String redirectUrlAtome(TPDServerType serverType){
        String host = "NA";
        switch (serverType){
            case Sandbox:{host = TPDUrls.REDIRECT_SANDBOX_URL;break;}
            case Production:{host = TPDUrls.REDIRECT_PRODUCTION_URL;break;}
        }
        return host + "/redirect/atome/mobile";
    }

    /**
     * Requests a prime for a Google Pay token. appName comes from the package name of the context
     * rather than from a parameter. Results and failures arrive only through the listener.
     */
    protected static void getGooglePayPrime(Context context, int appID, String appKey, String token, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetGooglePayPrime;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
                return;
            }
        }

        // getInstance(context) is called before the server type is read, unlike the confirm
        // methods, which call getServerType statically without a context.
        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();
        String appName = context.getPackageName();

        String host = "NA";
        // Only Production selects the production host and anything else falls back to sandbox.
        // This differs from url(), which keeps "NA" for an unmatched type.
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        // This path must stay in step with the GetGooglePayPrime case in url(), because this
        // method builds its URL itself instead of calling url().
        String action = "/tpc/google-pay/get-prime";
        String urlString = host + action;
        try {
            GetGooglePayPrimeTask.start(context, urlString, appID, appKey, appName, token, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Requests a Line Pay prime. isCanOpenLineApp and merchantAppLaunchUri are passed through to
     * the task unchanged and are not checked here.
     */
    protected static void getLinePayPrime(Context context, int appID,String appKey, boolean isCanOpenLineApp,String merchantAppLaunchUri, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetLinePayPrime;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
                return;
            }
        }

        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();
        String appName = context.getPackageName();

        String host = "NA";
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        String action = "/tpc/line-pay/get-prime";
        String urlString = host + action;
        try {
            GetLinePayPrimeTask.start(context,urlString, appID, appKey, appName, isCanOpenLineApp, merchantAppLaunchUri, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Confirms a Line Pay payment against the redirect endpoint. The action parameter here is
     * caller data forwarded to ConfirmLinePayTask, not a URL path as the local variable of the
     * same name is in the get methods.
     */
    protected static void confirmLinePay(Context context, int appID,String appKey , String action ,String urlId, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.ConfirmLinePay;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
                return;
            }
        }

        TPDServerType serverType = TPDSetup.getServerType();

        // url() maps ConfirmLinePay to the redirect host, so this call never reaches the get-prime
        // hosts.
        String urlString = url(serverType,tpdapi);

        try {
            ConfirmLinePayTask.start(context,urlString,appID,appKey,action,urlId,tpdTaskListener,tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Requests a JKO Pay prime. universalLinks and merchantAppLaunchUri are forwarded without
     * validation. Without network access it returns whether or not a listener is set.
     */
    protected static void getJkoPayPrime(Context context, int appID, String appKey, String universalLinks, String merchantAppLaunchUri, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetJkoPayPrime;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();
        String appName = context.getPackageName();

        String host = "NA";
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        String path = "/tpc/jko-pay/get-prime";
        String urlString = host + path;

        try {
            GetJkoPayPrimeTask.start(context,urlString, appID, appKey, appName, universalLinks, merchantAppLaunchUri, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Confirms a JKO Pay payment through the redirect URL from url(), identified by urlId.
     */
    protected static void confirmJkoPay(Context context, int appID, String appKey ,String urlId, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.ConfirmJkoPay;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDServerType serverType = TPDSetup.getServerType();

        String urlString = url(serverType,tpdapi);

        try {
            ConfirmJkoPayTask.start(context,urlString,appID,appKey,urlId,tpdTaskListener,tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Same flow as getJkoPayPrime, using the Easy Wallet path and task. The two must keep their
     * paths in step with the matching cases in url().
     */
    protected static void getEasyWalletPrime(Context context, int appID, String appKey, String universalLinks, String merchantAppLaunchUri, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetEasyWalletPrime;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();
        String appName = context.getPackageName();

        String host = "NA";
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        String path = "/tpc/easy-wallet/get-prime";
        String urlString = host + path;

        try {
            GetEasyWalletPrimeTask.start(context,urlString, appID, appKey, appName, universalLinks, merchantAppLaunchUri, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Confirms an Easy Wallet payment through its redirect URL, with the same order of steps as
     * confirmJkoPay.
     */
    protected static void confirmEasyWallet(Context context, int appID, String appKey ,String urlId, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.ConfirmEasyWallet;


        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDServerType serverType = TPDSetup.getServerType();

        String urlString = url(serverType,tpdapi);

        try {
            ConfirmEasyWalletTask.start(context,urlString,appID,appKey,urlId,tpdTaskListener,tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Requests a Samsung Pay prime, passing the payment token and samsungMerchantId. Unlike the
     * other get methods it takes its URL from url() rather than building it inline.
     */
    protected static void getSamsungPayPrime(Context context,int appID,String appKey, String token, String samsungMerchantId, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetSamsungPayPrime;

        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
                return;
            }
        }

        TPDServerType serverType = TPDSetup.getServerType();

        String urlString = url(serverType,tpdapi);
        String appName = context.getPackageName();

        try {
            GetSamsungPayPrimeTask.start(context, urlString, appID, appKey, appName, token, samsungMerchantId, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Requests a prime for a CCV alone. The ccv buffer is emptied on every early exit: offline,
     * invalid input, or an exception from start. On the normal path it is handed to
     * GetCcvPrimeTask still filled.
     */
    protected static void getCcvPrime(Context context, int appId, String appKey, String deviceId, StringBuffer ccv, TPDConstants.CardType cardType, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetCcvPrime;

        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            // The buffer is wiped before the listener is called, so a listener that reads ccv sees
            // it already empty.
            clearData(ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();

        String host = "NA";
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        String action = "/tpc/direct-pay/ccv/get-prime";
        String urlString = host + action;

        String appName = context.getPackageName();
        // The device identifier is checked below but is not sent to the task. deviceId is sent
        // instead.
        String identifier = Securities.getIdentifier(context);

        // The checks short-circuit from left to right. A bad appId, for example, stops evaluation
        // before the CCV is checked against cardType. The CCV check depends on the card type,
        // unlike the plain CCV check in getPrime.
        boolean isParamsValid = Validation.isAppIDValid(appId)
                && Validation.isAppKeyValid(appKey)
                && Validation.isAppNameValid(appName)
                && Validation.isIdentifierValid(identifier)
                && Validation.isCCVValidWithCardType(ccv,cardType);

        // Only the boolean is logged, never the card values.
        SDKLog.d("TPDAPIHelper", "isParamsValid=" + isParamsValid);

        // Any failed check gives the same format-mismatch error, so the listener cannot tell which
        // field was rejected.
        if (isParamsValid == false) {
            clearData(ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
            return;
        }

        try {
            // Exceptions from start also clear ccv. If the task clears the buffer itself and then
            // throws, clearing it again is harmless.
            GetCcvPrimeTask.start(context, urlString, appId, appKey, appName, deviceId, ccv, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            clearData(ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }

        }

    }

    /**
     * Requests a prime for full card details held in StringBuffers, so they can be erased in
     * place. All four buffers and rbaDeviceId go to GetPrimeTask on success and are wiped on every
     * failure path.
     */
    protected static void getPrime(Context context, int appId, String appKey, StringBuffer cardNumber, StringBuffer dueYear, StringBuffer dueMonth, StringBuffer ccv, String rbaDeviceId, TPDTaskListener tpdTaskListener) {

        // API
        TPDAPI tpdapi = TPDAPI.GetPrime;

        // check if network is available
        if (TPDUtil.isNetworkAvailable(context) == false) {
            // clearCardData is called before the listener, so all four of the caller's buffers are
            // empty by the time onTaskFailed runs.
            clearCardData(cardNumber, dueYear, dueMonth, ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, tpdapi);
            }
            return;
        }

        TPDSetup tpdSetup = TPDSetup.getInstance(context);
        TPDServerType serverType = tpdSetup.getServerType();

        String host = "NA";
        if (serverType.equals(TPDServerType.Production)){
            host = TPDUrls.PRODUCTION_URL;
        }else{
            host = TPDUrls.SANDBOX_URL;
        }
        String action = "/tpc/directpay/getprimeforapp";
        String urlString = host + action;

        String appName = context.getPackageName();
        // Unlike getCcvPrime, this identifier is both validated and sent to the task.
        String identifier = Securities.getIdentifier(context);

        boolean isParamsValid =
                Validation.isAppIDValid(appId)
                        && Validation.isAppKeyValid(appKey)
                        && Validation.isAppNameValid(appName)
                        && Validation.isIdentifierValid(identifier)
                        && Validation.isCardNumberValid(cardNumber)
                        && Validation.isDueDateValid(dueYear, dueMonth);

        // The CCV is optional. An empty buffer skips its check, so a card number and due date
        // alone can pass. A non-empty CCV must pass isCCVValid; for example, with every other
        // check true, a CCV failing that check turns isParamsValid false.
        if (ccv.length() > 0) {
            isParamsValid = isParamsValid && Validation.isCCVValid(ccv);
        }

        SDKLog.d("TPDAPIHelper", "isParamsValid=" + isParamsValid);

        if (isParamsValid == false) {
            clearCardData(cardNumber, dueYear, dueMonth, ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
            return;
        }

        try {
            // Argument order matters here, since cardNumber, dueYear, dueMonth and ccv are all
            // StringBuffers and a swap would still compile.
            GetPrimeTask.start(context, urlString, appId, appKey, appName, identifier, cardNumber, dueYear, dueMonth, ccv, rbaDeviceId, tpdTaskListener, tpdapi);
        } catch (Exception e) {
            // An exception while starting the task is treated like invalid input: the buffers are
            // wiped and a format mismatch is reported.
            clearCardData(cardNumber, dueYear, dueMonth, ccv);
            if (tpdTaskListener != null) {
                tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, tpdapi);
            }
        }

    }

    /**
     * Empties each buffer in place with delete(0, length), which leaves the caller's objects empty
     * but still usable. There is no null check, so all four arguments must be non-null or a
     * NullPointerException is thrown.
     */
    protected static void clearCardData(StringBuffer cardNumber, StringBuffer dueYear, StringBuffer dueMonth, StringBuffer ccv) {
        cardNumber.delete(0, cardNumber.length());
        dueYear.delete(0, dueYear.length());
        dueMonth.delete(0, dueMonth.length());
        ccv.delete(0, ccv.length());
    }

    /**
     * Empties one buffer in place. A null argument is ignored, so callers may pass a ccv that was
     * never set.
     */
    protected static void clearData(StringBuffer data) {
        if (data != null) {
            data.delete(0, data.length());
        }
    }

}
