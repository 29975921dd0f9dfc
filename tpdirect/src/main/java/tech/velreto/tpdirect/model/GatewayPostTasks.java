package tech.velreto.tpdirect.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.BuildConfig;
import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;

/**
 * What the gateway tasks that TPDAPIHelper starts share: the request base and the HttpPostTask
 * that sends it, whose reply reaches the listener with the task's TPDAPI value.
 */
final class GatewayPostTasks {
    static final List<Integer> PRIME_SUCCESS = Collections.singletonList(TPDNetworkConstants.TPC_STATUS_SUCCESS);
    static final List<Integer> CONFIRM_SUCCESS = Arrays.asList(TPDNetworkConstants.TPC_STATUS_SUCCESS, TPDNetworkConstants.TPC_STATUS_ORDER_CANCELED);

    private GatewayPostTasks() {
    }

    /**
     * The SDK info object with the app's id, key and name.
     */
    static JSONObject appRequest(int appId, String appKey, String appName) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put(TPDNetworkConstants.ARG_APP_ID, appId);
        requestJO.put(TPDNetworkConstants.ARG_APP_KEY, appKey);
        requestJO.put(TPDNetworkConstants.ARG_APP_NAME, appName);
        requestJO.put(TPDNetworkConstants.ARG_TAPPAY_SDK_VERSION, BuildConfig.VERSION_NAME);
        return requestJO;
    }

    /**
     * The SDK info object with the url_id of the payment to confirm.
     */
    static JSONObject confirmRequest(String urlId) throws JSONException {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put(TPDNetworkConstants.ARG_LINE_PAY_CONFIRM_URL_ID, urlId);
        return requestJO;
    }

    static void start(Context context, String tag, String url, String appKey, JSONObject requestJO, boolean isCanLog,
                      List<Integer> successStatus, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) {
        Map<String, String> headers = new HashMap<>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);
        new HttpPostTask(new HttpPostTaskDto.Builder()
                .tag(tag)
                .weakContext(new WeakReference<>(context))
                .tpdApi(api)
                .url(url)
                .headers(headers)
                .requestJO(requestJO)
                .isCanLog(isCanLog)
                .successStatus(successStatus)
                .connectTimeout(4000)
                .readTimeout(30000)
                .tpdTaskListener(listener)
                .build()).startTask();
    }
}
