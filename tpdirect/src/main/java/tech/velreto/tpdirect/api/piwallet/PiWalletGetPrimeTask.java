/*
 * Reads a Pi Wallet get-prime response and posts either a success event carrying the prime or a
 * fail event to the default EventBus, where PiWalletEventObserver turns them into the merchant's
 * callbacks. The dto is cleared in finally, so the task's references are dropped after the one
 * response it handles.
 */
package tech.velreto.tpdirect.api.piwallet;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletGetPrimeTask extends HttpPostTask {
    public PiWalletGetPrimeTask(@NonNull HttpPostTaskDto taskDto) {
        super(taskDto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {

            // Both fields are required before the status is even checked; if either is missing,
            // the catch posts an Unknown failure with the exception message.
            int resultCode = json.getInt("result_code");
            String message = json.getString("message");

            // A null success list accepts every code. A code outside the list posts GetPrimeFailed
            // with the server's message, which the observer reports as ERROR_UNKNOWN.
            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(resultCode)) {


                // The content object itself travels in the success event alongside the prime
                // extracted from it.
                JSONObject jsonObject = json.getJSONObject("content");
                String prime = jsonObject.getString("prime");
                PiWalletEventObserver.PiWalletGetPrimeSuccessEvent piWalletGetPrimeSuccessEvent = new PiWalletEventObserver.PiWalletGetPrimeSuccessEvent(
                        prime, jsonObject
                );

                EventBus.getDefault().post(piWalletGetPrimeSuccessEvent);

            } else {

                PiWalletEventObserver.PiWalletGetPrimeFailEvent piWalletGetPrimeFailure = new PiWalletEventObserver.PiWalletGetPrimeFailEvent(
                        PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.GetPrimeFailed
                );
                piWalletGetPrimeFailure.setMessage(message);
                EventBus.getDefault().post(piWalletGetPrimeFailure);
            }
        } catch (JSONException jsonException) {
            PiWalletEventObserver.PiWalletGetPrimeFailEvent piWalletGetPrimeFailure = new PiWalletEventObserver.PiWalletGetPrimeFailEvent(
                    PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown);
            piWalletGetPrimeFailure.setMessage(jsonException.getMessage());
            EventBus.getDefault().post(piWalletGetPrimeFailure);
        } finally {
            dto = null;
        }
    }

}
