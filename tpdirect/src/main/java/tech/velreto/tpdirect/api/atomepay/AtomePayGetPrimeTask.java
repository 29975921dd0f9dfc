/*
 * Reads the get-prime reply and turns it into an event on the default EventBus, using the nested
 * event types of AtomePayEventObserver.
 */
package tech.velreto.tpdirect.api.atomepay;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Posts a success event carrying the prime, or an AtomePayGetPrimeFailEvent, to the default
 * EventBus.
 */
public class AtomePayGetPrimeTask extends HttpPostTask {
    public AtomePayGetPrimeTask(@NonNull HttpPostTaskDto taskDto) {
        super(taskDto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // result_code and message are read first; a missing field, or a missing content.prime
            // on the success path, throws JSONException and posts Unknown with that exception's
            // message.
            int resultCode = json.getInt("result_code");
            String message = json.getString("message");

            // A null success-status set accepts any result_code; otherwise, with a set holding 0,
            // code 0 goes to success and code 1 posts GetPrimeFailed with the server's message.
            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(resultCode)) {
                String prime = json.getJSONObject("content").getString("prime");
                EventBus.getDefault().post(new AtomePayEventObserver.AtomePayGetPrimeSuccessEvent(prime));
            } else {
                postFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed, message);
            }
        } catch (JSONException jsonException) {
            postFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Unknown, jsonException.getMessage());
        } finally {
            // Runs after every outcome, dropping the dto reference once the reply is handled.
            dto = null;
        }
    }

    private void postFailure(AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON reason, String message) {
        AtomePayEventObserver.AtomePayGetPrimeFailEvent failEvent = new AtomePayEventObserver.AtomePayGetPrimeFailEvent(reason);
        failEvent.setMessage(message);
        EventBus.getDefault().post(failEvent);
    }
}
