/*
 * Turns a Plus Pay get-prime response into an EventBus event for PlusPayEventObserver. If the
 * result code is in the DTO's success list, or that list is null, it posts a success event with
 * the content's prime and the whole content object. Any other code posts a GetPrimeFailed failure
 * carrying the server's message. A JSONException posts an Unknown failure carrying the exception
 * text.
 */
package tech.velreto.tpdirect.api.pluspay;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PlusPayGetPrimeTask extends HttpPostTask {

    public PlusPayGetPrimeTask(@NonNull HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            // message is required even on success; if it is absent, the JSONException path reports
            // Unknown.
            String message = json.getString("message");

            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(resultCode)) {
                JSONObject content = json.getJSONObject("content");

                // A content object without a prime string also falls to the Unknown path rather
                // than posting an empty prime.
                String prime = content.getString("prime");
                PlusPayEventObserver.PlusPayGetPrimeSuccessEvent getPrimeSuccessEvent =
                        new PlusPayEventObserver.PlusPayGetPrimeSuccessEvent(prime, content);
                EventBus.getDefault().post(getPrimeSuccessEvent);

            } else {
                PlusPayEventObserver.PlusPayGetPrimeFailEvent plusPayGetPrimeFailEvent =
                        new PlusPayEventObserver.PlusPayGetPrimeFailEvent(
                                PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed);
                plusPayGetPrimeFailEvent.setMessage(message);
                EventBus.getDefault().post(plusPayGetPrimeFailEvent);
            }

        } catch (JSONException e) {
            PlusPayEventObserver.PlusPayGetPrimeFailEvent plusPayGetPrimeFailEvent =
                    new PlusPayEventObserver.PlusPayGetPrimeFailEvent(
                            PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            plusPayGetPrimeFailEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(plusPayGetPrimeFailEvent);

        } finally {
           // Releases the request DTO whichever branch ran. Because onPostExecute reads dto, it
           // must not run twice on one task.
           dto = null;
        }
    }
}
