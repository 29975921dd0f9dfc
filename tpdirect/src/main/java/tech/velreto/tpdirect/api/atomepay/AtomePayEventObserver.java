/*
 * Receives ATOME Pay events through handleEvent and hands them to the callbacks last stored on the
 * one shared instance. AtomePayGetPrimeTask posts the get-prime success and failure events, so
 * setPrimeCallbacks must run before that task answers. Each callback runs on the main looper, so
 * callers hear results on the main thread whatever thread handleEvent runs on.
 */
package tech.velreto.tpdirect.api.atomepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.callback.TPDAtomePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Singleton that turns ATOME Pay get-prime events into callbacks on the main thread. Confirm
 * results reach the result listener from TPDAtomePay itself, so a confirm failure event is only
 * logged here.
 */
public class AtomePayEventObserver implements IEventObserverable {

    /**
     * Created by the first getInstance call and shared afterwards, so callbacks stored by one
     * caller serve every later event.
     */
    private static AtomePayEventObserver instance = null;
    private TPDAtomePayGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;
    /**
     * Only checked for null, to note in the confirm-failure log whether a listener was set.
     */
    private TPDAtomePayResultListener resultListener;

    private AtomePayEventObserver() {
    }

    /**
     * The context argument is not used; the lock is taken only while instance is null, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static AtomePayEventObserver getInstance(Context context) {
        if (instance == null) {
            synchronized (AtomePayEventObserver.class) {
                if (instance == null) {
                    instance = new AtomePayEventObserver();
                }
            }
        }
        return instance;
    }

    /**
     * The last call wins for every caller; the callbacks are read when the posted runnable runs.
     */
    public void setPrimeCallbacks(TPDAtomePayGetPrimeSuccessCallback successCallback, TPDGetPrimeFailureCallback failureCallback) {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public void setTPDAtomePayResultListener(TPDAtomePayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void handleEvent(Object event) {
        // A new Handler on the main looper is made per event; the work is posted, not run inline.
        Handler handler = new Handler(Looper.getMainLooper());
        if (event instanceof AtomePayGetPrimeSuccessEvent) {
            String prime = ((AtomePayGetPrimeSuccessEvent) event).prime;
            handler.post(() -> successCallback.onSuccess(prime));
        }

        // Separate ifs rather than else-if, but the three event classes are unrelated, so one
        // event matches at most one branch.
        if (event instanceof AtomePayGetPrimeFailEvent) {
            AtomePayGetPrimeFailEvent failEvent = (AtomePayGetPrimeFailEvent) event;
            handler.post(() -> {
                // NoNetwork maps to -3 and NoAtomeApp to 88020. The other reasons share -4 and
                // pass on the event's message.
                switch (failEvent.reason) {
                    case NoNetwork:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
                        break;
                    case NoAtomeApp:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_ATOME_PAY_IS_UNAVAILABLE, TPDErrorConstants.MSG_ATOME_PAY_IS_UNAVAILABLE);
                        break;
                    case GetPrimeFailed:
                    case Android_Version_Not_Support:
                    case Unknown:
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, failEvent.message);
                        break;
                }
            });
        }

        // No callback is called here; the event's toString and the listener note go to the error
        // log.
        if (event instanceof ConfirmAtomePayFailureEvent) {
            SDKLog.e("AtomePayEventObserver", event + (resultListener == null ? ", no result listener" : ""));
        }
    }

    /**
     * reason is fixed at construction, while message is set afterwards and passed on by
     * handleEvent for the -4 reasons.
     */
    public static class AtomePayGetPrimeFailEvent {
        private final FAILURE_REASON reason;
        private String message;

        public AtomePayGetPrimeFailEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public enum FAILURE_REASON {
            NoNetwork,
            NoAtomeApp,
            Unknown,
            GetPrimeFailed,
            Android_Version_Not_Support,
        }
    }

    /**
     * handleEvent reads the private prime field directly, which the enclosing class may do.
     */
    public static class AtomePayGetPrimeSuccessEvent {
        private final String prime;

        public AtomePayGetPrimeSuccessEvent(String prime) {
            this.prime = prime;
        }
    }

    /**
     * handleEvent uses this event only through toString.
     */
    public static class ConfirmAtomePayFailureEvent {
        private final FAILURE_REASON reason;
        private String message;

        public ConfirmAtomePayFailureEvent(FAILURE_REASON reason) {
            this.reason = reason;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @NonNull
        @Override
        public String toString() {
            // For reason Unknown and message timeout this gives
            // ConfirmAtomePayFailureEvent{reason=Unknown, message='timeout'}; an unset message
            // prints as null.
            return "ConfirmAtomePayFailureEvent{reason=" + reason + ", message='" + message + "'}";
        }

        /**
         * A separate enum from the get-prime one, so its Unknown is a different constant.
         */
        public enum FAILURE_REASON {
            ConfirmAtomePayFailure,
            Unknown,
        }
    }
}
