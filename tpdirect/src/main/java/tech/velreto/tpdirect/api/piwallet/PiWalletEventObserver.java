/*
 * Process-wide singleton that takes Pi Wallet events from the event bus and forwards them to the
 * merchant's callbacks on the main thread. handleEvent chooses by event class. A prime success
 * goes to successCallback, prime failures go to failureCallback with an error code picked by
 * reason, and confirm results or confirm failures go to resultListener. The callbacks are stored
 * by setPrimeCallbacks and setTPDPiWalletResultListener and are read when each posted runnable
 * runs. If the result listener is missing, the event is logged and dropped.
 */
package tech.velreto.tpdirect.api.piwallet;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDPiWalletResult;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SDKLog;

public class PiWalletEventObserver implements IEventObserverable {

    private static PiWalletEventObserver instance = null;
    private TPDGetPrimeFailureCallback failureCallback;
    private TPDPiWalletGetPrimeSuccessCallback successCallback;
    private TPDPiWalletResultListener resultListener;

    private PiWalletEventObserver() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static PiWalletEventObserver getInstance() {
        if (instance == null) {

            synchronized (PiWalletEventObserver.class) {
                if (instance == null) {
                    instance = new PiWalletEventObserver();
                }
            }
        }
        return instance;
    }

    /**
     * For ConfirmPiWalletFailure the event's message is discarded and the fixed invalid-data code
     * and message are sent; only Unknown passes the event's own message on, with ERROR_UNKNOWN.
     */
    private void onConfirmFailureEvent(PiWalletConfirmFailureEvent piWalletConfirmFailureEvent) {
        PiWalletConfirmFailureEvent.FAILURE_REASON reason = piWalletConfirmFailureEvent.reason;
        String message = piWalletConfirmFailureEvent.message;

        if (resultListener == null) {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", piWalletConfirmFailureEvent.toString());
            return;
        }
        // Posting to the main looper makes the listener run on the UI thread, whatever thread
        // posted the event.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            switch (reason) {
                case ConfirmPiWalletFailure:

                    resultListener.onParseFail(TPDErrorConstants.ERROR_TPD_PI_WALLET_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT, TPDErrorConstants.MSG_TPD_PI_WALLET_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT);
                    break;
                case Unknown:
                    resultListener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, message);
                    break;
            }
        });
    }

    /**
     * NoNetwork and NoPiWalletAPP map to their own codes and fixed messages. GetPrimeFailed,
     * Android_Version_Not_Support and Unknown all report ERROR_UNKNOWN with the event's message,
     * which stays null if setMessage was never called.
     */
    private void onGetPrimeFailEvent(PiWalletGetPrimeFailEvent piWalletGetPrimeFailEvent) {
        PiWalletGetPrimeFailEvent.FAILURE_REASON reason = piWalletGetPrimeFailEvent.reason;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                switch (reason) {
                    case NoNetwork:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
                        break;
                    case NoPiWalletAPP:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_PI_WALLET_IS_UNAVAILABLE, TPDErrorConstants.MSG_PI_WALLET_IS_UNAVAILABLE);
                        break;
                    case GetPrimeFailed:
                    case Android_Version_Not_Support:
                    case Unknown:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, piWalletGetPrimeFailEvent.message);
                        break;
                }
            }
        });
    }

    /**
     * Both callbacks are replaced together. Because the observer is a singleton, a later call
     * overrides the pair set by any earlier caller.
     */
    public void setPrimeCallbacks(TPDPiWalletGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {

        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public void handleEvent(Object event) {
        if (event instanceof PiWalletGetPrimeSuccessEvent) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(() -> {
                // The prime is read inside the runnable, and successCallback is looked up only
                // when the main thread runs it.
                String prime = ((PiWalletGetPrimeSuccessEvent) event).prime;
                successCallback.onSuccess(prime);
            });
        }

        if (event instanceof TPDPiWalletResult) {
            handleResult((TPDPiWalletResult) event);
        }

        if (event instanceof PiWalletGetPrimeFailEvent) {
            onGetPrimeFailEvent((PiWalletGetPrimeFailEvent) event);
        }

        if (event instanceof PiWalletConfirmFailureEvent) {
            onConfirmFailureEvent((PiWalletConfirmFailureEvent) event);
        }
    }

    /**
     * Same pattern as confirm failures: without a listener, the result is logged and lost rather
     * than kept for later.
     */
    void handleResult(TPDPiWalletResult tpdPiWalletResult) {
        if (resultListener == null) {
            SDKLog.e("PiWalletEventObserver", "piWalletResultListener is null!");
            SDKLog.e("PiWalletEventObserver", tpdPiWalletResult.toString());
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> resultListener.onParseSuccess(tpdPiWalletResult));
    }

    public void setTPDPiWalletResultListener(TPDPiWalletResultListener piWalletResultListener) {
        this.resultListener = piWalletResultListener;
    }

    /**
     * Built by the get-prime code paths with a reason; the message is set afterwards, and for
     * GetPrimeFailed it is the server's message text.
     */
    public static class PiWalletGetPrimeFailEvent {

        private final FAILURE_REASON reason;
        private String message;

        public PiWalletGetPrimeFailEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public enum FAILURE_REASON {
            NoNetwork,
            NoPiWalletAPP,
            Unknown,

            GetPrimeFailed,
            Android_Version_Not_Support,

        }
    }

    public static class PiWalletGetPrimeSuccessEvent {

        private final String prime;
        /**
         * Holds the response's content object, not the whole response; nothing in this observer
         * reads it.
         */
        private JSONObject json;

        public PiWalletGetPrimeSuccessEvent(String prime, JSONObject jsonObject) {
            this.prime = prime;
            this.json = jsonObject;
        }

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }
    }

    /**
     * Built by PiWalletConfirmTask; toString is used only for logging when no result listener is
     * set.
     */
    public static class PiWalletConfirmFailureEvent {
        private final FAILURE_REASON reason;
        private String message;

        public PiWalletConfirmFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }


        @NonNull
        @Override
        public String toString() {
            return "PiWalletConfirmFailureEvent{" +
                    "reason=" + reason +
                    ", message='" + message + '\'' +
                    '}';
        }

        public enum FAILURE_REASON {
            ConfirmPiWalletFailure,
            Unknown,
        }
    }
}
