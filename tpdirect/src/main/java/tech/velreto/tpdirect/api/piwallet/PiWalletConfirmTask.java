/*
 * Turns a Pi Wallet confirm response into either a TPDPiWalletResult or a
 * PiWalletConfirmFailureEvent, both posted to the default EventBus, where PiWalletEventObserver
 * hands them to the result listener. The dto is dropped after the response is handled, whatever
 * the outcome.
 */
package tech.velreto.tpdirect.api.piwallet;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDPiWalletResult;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletConfirmTask extends HttpPostTask {


    public PiWalletConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    private void reportFailure(String message, PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON reason) {
        PiWalletEventObserver.PiWalletConfirmFailureEvent piWalletConfirmFailureEvent = new PiWalletEventObserver.PiWalletConfirmFailureEvent(
                reason);
        piWalletConfirmFailureEvent.setMessage(message);
        EventBus.getDefault().post(piWalletConfirmFailureEvent);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        try {
            // Both fields are read before the status check, so a response missing either one goes
            // to the Unknown branch.
            int status = jsonObject.getInt("result_code");
            String message = jsonObject.getString("message");

            SDKLog.d("PiWalletConfirmTask", jsonObject.toString());
            // A null success list accepts any code. Otherwise, a code outside the list leads to
            // ConfirmPiWalletFailure with the server's message, which the observer swaps for a
            // fixed parse-error code and message.
            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(status)) {

                JSONObject content = jsonObject.getJSONObject("content");
                SDKLog.d("PiWalletConfirmTask", content.toString());


                // All four content fields are required; if one is missing, the JSONException
                // yields an Unknown failure and no partial result is posted.
                int resultStatus = content.getInt("status");
                String recTradeId = content.getString("rec_trade_id");
                String bankTransactionId = content.getString("bank_transaction_id");
                String orderNumber = content.getString("order_number");


                TPDPiWalletResult tpdPiWalletResult = new TPDPiWalletResult(resultStatus, recTradeId, bankTransactionId, orderNumber);
                EventBus.getDefault().post(tpdPiWalletResult);

            } else {
                reportFailure(message,
                        PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.ConfirmPiWalletFailure
                );
            }
        } catch (JSONException jsonException) {
            reportFailure(
                    jsonException.getMessage(),
                    PiWalletEventObserver.PiWalletConfirmFailureEvent.FAILURE_REASON.Unknown
            );
        } finally {
            // Cleared in finally so the task keeps no hold on the context reference, listener or
            // status list after its single run.
            dto = null;
        }
    }
}
