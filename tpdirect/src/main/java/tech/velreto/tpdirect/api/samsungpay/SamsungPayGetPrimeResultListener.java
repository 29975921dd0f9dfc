/*
 * Each call sets a new listener for the prime task, and SamsungPayEventObserver.handleEvent
 * receives the resulting events. Results for any other API are dropped without an event.
 */
package tech.velreto.tpdirect.api.samsungpay;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

/**
 * Task listener for the SamsungPay getPrime request,
 * this class posts the results as events for SamsungPayEventObserver.
 */
class SamsungPayGetPrimeResultListener implements TPDTaskListener {
    /**
     * Set to the default bus by the constructor; setEventBus can replace it with another
     * ITappayEventBus.
     */
    private ITappayEventBus eventBus;

    public SamsungPayGetPrimeResultListener() {
        setEventBus(EventBus.getDefault());
    }

    void setEventBus(@NonNull ITappayEventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void onTaskSuccess(JSONObject jsonResp, TPDAPIHelper.TPDAPI targetAPI) {
        // Only GetSamsungPayPrime results are posted; any other targetAPI returns with nothing
        // posted.
        if(targetAPI == TPDAPIHelper.TPDAPI.GetSamsungPayPrime) {
            SamsungPayGetPrimeSuccessEvent event = new SamsungPayGetPrimeSuccessEvent(jsonResp);
            eventBus.post(event);
        }
    }

    @Override
    public void onTaskFailed(int status, String errMsg, TPDAPIHelper.TPDAPI targetAPI) {
        if(targetAPI == TPDAPIHelper.TPDAPI.GetSamsungPayPrime) {
            SamsungPayGetPrimeFailureEvent event = new SamsungPayGetPrimeFailureEvent(status, errMsg);
            eventBus.post(event);
        }
    }

    /**
     * onGetPrimeFailure passes status and errorMsg to the developer's failure callback unchanged.
     */
    public static class SamsungPayGetPrimeFailureEvent {
        private final int status;
        private final String errorMsg;

        public SamsungPayGetPrimeFailureEvent(int status, String errorMsg) {
            this.status = status;
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Carries the raw response; onGetPrimeSuccess reads prime, card_info and
     * merchant_reference_info from it.
     */
    public static class SamsungPayGetPrimeSuccessEvent {
        private final JSONObject jsonResponse;

        public SamsungPayGetPrimeSuccessEvent(JSONObject jsonResponse) {
            this.jsonResponse = jsonResponse;
        }

        public JSONObject getJsonResponse() {
            return jsonResponse;
        }
    }
}
