/*
 * Handles the JSON response of a Plus Pay confirmation request and turns it into an EventBus
 * event. If the result code is in the DTO's success list, or that list is null, it posts a
 * TPDPlusPayResult built from the content object. Any other code posts a
 * PlusPayConfirmFailureEvent with reason ConfirmPlusPayFailure, and a missing or mistyped field
 * posts one with reason Unknown. PlusPayEventObserver.handleEvent maps these event types to
 * listener calls.
 */
package tech.velreto.tpdirect.api.pluspay;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PlusPayConfirmTask extends HttpPostTask {

    private final static String tag = PlusPayConfirmTask.class.getSimpleName();

    public PlusPayConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }

    @Override
    protected void onPostExecute(JSONObject json) {

        try {
            int resultCode = json.getInt("result_code");
            // message is read before the status check, so a response without it fails as Unknown
            // even when its result code is a success.
            String message = json.getString("message");

            SDKLog.d(tag, "json result: " + json.toString());

            // A null success list accepts every result code.
            if (dto.getSuccessStatus() == null || dto.getSuccessStatus().contains(resultCode)) {

                // All four content fields are required. If any one is missing, the JSONException
                // path posts Unknown instead of a partial result.
                JSONObject content = json.getJSONObject("content");
                int status = content.getInt("status");

                String recTradeId = content.getString("rec_trade_id");
                String bankTransactionId = content.getString("bank_transaction_id");
                String orderNumber = content.getString("order_number");

                TPDPlusPayResult tpdPlusPayResult = new TPDPlusPayResult(
                        status,
                        recTradeId,
                        bankTransactionId,
                        orderNumber
                );

                EventBus.getDefault().post(tpdPlusPayResult);


            } else {
                postConfirmFailure(message, PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON.ConfirmPlusPayFailure);
            }

        } catch (JSONException e) {
            postConfirmFailure(e.getMessage(), PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON.Unknown);
        } finally {
            // Drops the reference to the request DTO on every path. Since onPostExecute reads dto,
            // it must run only once per task.
            dto = null;
        }
    }

    private void postConfirmFailure(String message, PlusPayEventObserver.PlusPayConfirmFailureEvent.FAILURE_REASON reason) {
        PlusPayEventObserver.PlusPayConfirmFailureEvent failureEvent =
                new PlusPayEventObserver.PlusPayConfirmFailureEvent(reason);
        failureEvent.setMessage(message);
        EventBus.getDefault().post(failureEvent);
    }
}
