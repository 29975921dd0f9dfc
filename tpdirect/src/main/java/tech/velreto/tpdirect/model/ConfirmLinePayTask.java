package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;

/**
 * Confirms the payment LINE Pay returned with its action and url_id; 0 and 924 (order canceled)
 * both carry a result.
 */
public class ConfirmLinePayTask {
    public static void start(Context context, String url, int appId, String appKey, String action, String urlId,
                             TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        JSONObject requestJO = GatewayPostTasks.confirmRequest(urlId);
        requestJO.put(TPDNetworkConstants.ARG_LINE_PAY_CONFIRM_ACTION, action);
        GatewayPostTasks.start(context, "ConfirmLinePayTask", url, appKey, requestJO, true,
                GatewayPostTasks.CONFIRM_SUCCESS, listener, api);
    }
}
