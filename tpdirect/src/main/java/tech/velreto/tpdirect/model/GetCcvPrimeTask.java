package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;

/**
 * Sends the CCV with the RBA device id for a CCV prime. The request is not logged, since it
 * holds the CCV.
 */
public class GetCcvPrimeTask {
    public static void start(Context context, String url, int appId, String appKey, String appName, String deviceId,
                             StringBuffer ccv, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        JSONObject requestJO = GatewayPostTasks.appRequest(appId, appKey, appName);
        requestJO.put(TPDNetworkConstants.ARG_RBA_DEVICE_ID, deviceId);
        requestJO.put(TPDNetworkConstants.ARG_DIRECT_PAY_CARDCCV, ccv.toString());
        GatewayPostTasks.start(context, "GetCcvPrimeTask", url, appKey, requestJO, false, GatewayPostTasks.PRIME_SUCCESS, listener, api);
    }
}
