package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Confirms the payment the wallet app returned with its url_id; 0 and 924 (order canceled) both
 * carry a result.
 */
public class ConfirmJkoPayTask {
    public static void start(Context context, String url, int appId, String appKey, String urlId,
                             TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        GatewayPostTasks.start(context, "ConfirmJkoPayTask", url, appKey, GatewayPostTasks.confirmRequest(urlId), true,
                GatewayPostTasks.CONFIRM_SUCCESS, listener, api);
    }
}
