/*
 * Turns the Google Pay token string into a JSON object, adds it and the Android platform type to
 * the app request base, and posts it through GatewayPostTasks with logging off. Only status 0
 * succeeds.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;

/**
 * Sends the Google Pay payment token for a prime.
 */
public class GetGooglePayPrimeTask {
    public static void start(Context context, String url, int appId, String appKey, String appName, String token,
                             TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        JSONObject requestJO = GatewayPostTasks.appRequest(appId, appKey, appName);
        // A token that is not valid JSON throws JSONException here, before any request is sent.
        requestJO.put(TPDNetworkConstants.ARG_PAY_TOKEN_DATA, new JSONObject(token));
        requestJO.put(TPDNetworkConstants.ARG_PLATFORM_TYPE, TPDNetworkConstants.VALUE_PLATFROM_TYPE_ANDROID);
        GatewayPostTasks.start(context, "GetGooglePayPrimeTask", url, appKey, requestJO, false, GatewayPostTasks.PRIME_SUCCESS, listener, api);
    }
}
