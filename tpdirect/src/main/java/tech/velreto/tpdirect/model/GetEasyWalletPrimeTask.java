/*
 * Builds the app request base from the id, key and name, adds the two return links and posts it
 * through GatewayPostTasks with logging on. Only gateway status 0 counts as success, and the reply
 * reaches the listener with the given TPDAPI value.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;

/**
 * Asks for a prime with the links the wallet app returns to; one of the two is empty.
 */
public class GetEasyWalletPrimeTask {
    public static void start(Context context, String url, int appId, String appKey, String appName, String universalLinks,
                             String merchantAppLaunchUri, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        JSONObject requestJO = GatewayPostTasks.appRequest(appId, appKey, appName);
        // Both keys are put every time, but org.json drops a key whose value is null, so a null
        // link is simply absent from the body.
        requestJO.put(TPDNetworkConstants.ARG_EASY_WALLET_PRIME_MERCHANT_UNIVERSAL_LINKS, universalLinks);
        requestJO.put(TPDNetworkConstants.ARG_EASY_WALLET_PRIME_MERCHANT_APP_LAUNCH_URI, merchantAppLaunchUri);
        GatewayPostTasks.start(context, "GetEasyWalletPrimeTask", url, appKey, requestJO, true, GatewayPostTasks.PRIME_SUCCESS, listener, api);
    }
}
