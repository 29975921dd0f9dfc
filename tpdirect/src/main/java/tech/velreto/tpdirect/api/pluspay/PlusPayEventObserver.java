/*
 * Process-wide singleton that turns Plus Pay events into calls on the callbacks and listener that
 * the app registers. Every such call is posted to the main thread through a Handler on the main
 * Looper. handleEvent dispatches by event type: prime success and failure go to the callbacks from
 * setPrimeCallbacks, while confirm results and failures go to the listener from
 * setTPDPlusPayResultListener. These are plain fields shared by every caller, so a later setter
 * call replaces earlier values. The nested classes are the event payloads that the get-prime and
 * confirm tasks post.
 */
package tech.velreto.tpdirect.api.pluspay;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SDKLog;

public class PlusPayEventObserver implements IEventObserverable {
    private static final String tag = PlusPayEventObserver.class.getSimpleName();

    private static PlusPayEventObserver instance;

    private TPDPlusPayGetPrimeSuccessCallback primeSuccessCallback;
    private TPDGetPrimeFailureCallback primeFailureCallback;
    private TPDPlusPayResultListener resultListener;

    private PlusPayEventObserver() {

    }

    /**
     * Reading the field into a local avoids a second read on the fast path. The re-check inside
     * the synchronized block stops two threads that both saw null from each creating an instance.
     */
    public static PlusPayEventObserver getInstance() {
        PlusPayEventObserver ins = instance;
        if (ins == null) {
            synchronized (PlusPayEventObserver.class) {
                ins = instance;
                if (ins == null) {
                    instance = ins = new PlusPayEventObserver();
                }
            }
        }
        return ins;
    }

    private void onConfirmFailureEvent(PlusPayConfirmFailureEvent event) {
        PlusPayConfirmFailureEvent.FAILURE_REASON reason = event.reason;
        String message = event.message;
        // Read once, so the posted runnable calls the listener that was checked.
        TPDPlusPayResultListener listener = resultListener;
        // With no listener, the failure is only logged and not kept, so a listener set later never
        // sees it.
        if (listener == null) {
            SDKLog.e(tag, "tpdAllWinPayResultListener is null!");
            SDKLog.e(tag, event.toString());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> notifyConfirmFailure(listener, reason, message));
        }
    }

    /**
     * ConfirmPlusPayFailure reports a fixed error code and message and drops the server's message.
     * Unknown reports ERROR_UNKNOWN with the event's own message, for example a JSONException's
     * text.
     */
    private void notifyConfirmFailure(TPDPlusPayResultListener listener, PlusPayConfirmFailureEvent.FAILURE_REASON reason, String message) {
        switch (reason) {
            case ConfirmPlusPayFailure:
                listener.onParseFail(TPDErrorConstants.ERROR_PLUS_PAY_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT, TPDErrorConstants.MSG_PLUS_PAY_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT);
                break;
            case Unknown:
                listener.onParseFail(TPDErrorConstants.ERROR_UNKNOWN, message);
                break;
        }
    }

    /**
     * The reason is captured now, but primeFailureCallback is read only when the runnable runs. A
     * setPrimeCallbacks call in between changes which callback receives the failure.
     */
    private void onGetPrimeFailEvent(PlusPayGetPrimeFailEvent event) {
        PlusPayGetPrimeFailEvent.FAILURE_REASON reason = event.reason;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (reason) {
                    case NoNetwork:
                        primeFailureCallback.onFailure(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
                        break;
                    // Unknown, GetPrimeFailed and Android_Version_Not_Support all report
                    // ERROR_UNKNOWN with the event's message. Only NoNetwork and NoPlusPayAPP get
                    // fixed codes and texts.
                    case Unknown:
                    case GetPrimeFailed:
                    case Android_Version_Not_Support:
                        primeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, event.message);
                        break;
                    case NoPlusPayAPP:
                        primeFailureCallback.onFailure(TPDErrorConstants.ERROR_PLUS_PAY_IS_UNAVAILABLE, TPDErrorConstants.MSG_PLUS_PAY_IS_UNAVAILABLE);
                        break;
                }
            }
        });

    }

    /**
     * Both callbacks are called without a null check when prime events run, so they must be set
     * before a get-prime response arrives.
     */
    public void setPrimeCallbacks(TPDPlusPayGetPrimeSuccessCallback tpdPlusPayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback tpdGetPrimeFailureCallback) {
        primeSuccessCallback = tpdPlusPayGetPrimeSuccessCallback;
        primeFailureCallback = tpdGetPrimeFailureCallback;
    }

    /**
     * Events of any other type are ignored. Each branch posts its callback work to the main
     * thread, so callbacks never run on the poster's thread.
     */
    @Override
    public void handleEvent(Object event) {
        if (event instanceof PlusPayGetPrimeSuccessEvent) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The prime and primeSuccessCallback are both read inside the runnable, on the main
            // thread, not when the event arrives.
            handler.post(() -> {
                String prime = ((PlusPayGetPrimeSuccessEvent) event).prime;
                primeSuccessCallback.onSuccess(prime);
            });
        }


        if (event instanceof TPDPlusPayResult) {
            notifyResultSuccess((TPDPlusPayResult) event);
        }

        if (event instanceof PlusPayGetPrimeFailEvent) {
            onGetPrimeFailEvent((PlusPayGetPrimeFailEvent) event);
        }

        if (event instanceof PlusPayConfirmFailureEvent) {
            onConfirmFailureEvent((PlusPayConfirmFailureEvent) event);
        }
    }

    /**
     * Package-private. The listener captured here is the one that later receives onParseSuccess,
     * even if a new listener is set before the runnable runs.
     */
    void notifyResultSuccess(TPDPlusPayResult payResult) {
        // Read once, so the posted runnable calls the listener that was checked.
        TPDPlusPayResultListener listener = resultListener;
        if (listener == null) {
            SDKLog.e(tag, "tpdAllWinPayResultListener is null!");
            SDKLog.e(tag, payResult.toString());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> listener.onParseSuccess(payResult));

        }
    }

    /**
     * Applies to confirm events handled after this call; runnables already posted keep the
     * listener they captured.
     */
    public void setTPDPlusPayResultListener(TPDPlusPayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * message stays null unless setMessage is called, and the reasons that report the event's
     * message pass that null through.
     */
    public static class PlusPayGetPrimeFailEvent {
        private final FAILURE_REASON reason;
        private String message;

        public PlusPayGetPrimeFailEvent(FAILURE_REASON reasonCode) {
            this.reason = reasonCode;
        }

        public void setMessage(String msg) {
            this.message = msg;
        }

        public enum FAILURE_REASON {
            NoNetwork, //phone is not connected to network.
            NoPlusPayAPP, //Plus Pay app is unavailable.
            Unknown,
            GetPrimeFailed, //get prime failed from server
            Android_Version_Not_Support
        }
    }

    /**
     * Carries the prime and the response's content object; handleEvent uses only the prime.
     */
    public static class PlusPayGetPrimeSuccessEvent {
        private final String prime;
        private JSONObject json;

        public PlusPayGetPrimeSuccessEvent(String prime, JSONObject json) {
            this.prime = prime;
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }
    }

    public static class PlusPayConfirmFailureEvent {

        private final FAILURE_REASON reason;
        private String message;

        public PlusPayConfirmFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Used in the log line written when a confirm failure arrives with no result listener set.
         */
        @NonNull
        @Override
        public String toString() {
            return "PlusPayConfirmFailureEvent{" +
                    "reason=" + reason +
                    ", message='" + message + '\'' +
                    '}';
        }

        public enum FAILURE_REASON {
            ConfirmPlusPayFailure, //invalid data
            Unknown
        }
    }
}
