/*
 * Builds and starts the two server requests of the Plus Pay flow. getPrime posts the app's
 * identity and its return targets to the get-prime endpoint. confirmPlusPay posts the url_id read
 * from the returned Uri to the redirect endpoint, and isUriInvalid lets TPDPlusPay reject a Uri
 * without url_id before that call. Both requests choose production or sandbox hosts from
 * TPDSetup's server type, send the app key in two headers, and hand a HttpPostTaskDto to a task
 * object that runs it. getPrime turns errors inside its try block into a fail event on the default
 * EventBus, while confirmPlusPay lets them propagate to its caller.
 */
package tech.velreto.tpdirect.api.pluspay;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.BuildConfig;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Holds only static members and no state, so each request reads its settings from TPDSetup at call
 * time.
 */
public class PlusPayUtils {
    /**
     * Used as the log tag and as the tag of both built tasks.
     */
    private static final String TAG = "PlusPayUtils";

    /**
     * Send getPrime task to the server
     * @param context current context.
     * @param appLink universal link for receiving result from plus pay redirect.
     * @param appUri custom uri for plus pay app calling.
     */
    public static void getPrime(@NonNull Context context,
                                String appLink,
                                String appUri) {
        String packageName = context.getPackageName();
        int appId          = TPDSetup.getInstance(context).getAppID();
        String appKey      = TPDSetup.getInstance(context).getAppKey();
        TPDSetup.getInstance(context);
        TPDServerType type = TPDSetup.getServerType();
        // Any server type other than Production selects the sandbox host.
        String environment = type.equals(TPDServerType.Production) ?
                TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
        final String url = environment + "/tpc/plus-pay/get-prime";
        // Body building, header building and task start share one try block, so a JSONException
        // from buildSdkInfo becomes a fail event instead of escaping to the caller.
        try{
            final JSONObject requestJO = buildSdkInfo(appId, appKey, packageName, appLink, appUri);
            final Map<String, String> headers = buildHeaders(appKey);
            final List<Integer> successStatus = defaultSuccessStatus();
            final HttpPostTaskDto task = buildPostTask(context, url, requestJO, headers, successStatus);
            new PlusPayGetPrimeTask(task).startTask();
        } catch(Exception e) {
            // The reason is Unknown for every exception caught here; the exception message is
            // attached as the only detail.
            PlusPayEventObserver.PlusPayGetPrimeFailEvent failEvent = new PlusPayEventObserver.PlusPayGetPrimeFailEvent(
                    PlusPayEventObserver.PlusPayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            // TPDPlusPay also sets its eventBus to EventBus.getDefault(), so this event reaches
            // the same bus as its own postFailure events.
            EventBus.getDefault().post(failEvent);
        }
    }

    /**
     * The WeakReference lets the Context be collected while the task is pending; the timeouts
     * match buildConfirmTask.
     */
    private static HttpPostTaskDto buildPostTask(@NonNull Context context,
                                          @NonNull String url,
                                          @NonNull JSONObject requestJO,
                                          @NonNull Map<String, String> headers,
                                          @NonNull List<Integer> successStatus) {
        final int connectTimeout = 4000;
        final int readTimeout = 30000;
        return new HttpPostTaskDto.Builder()
                .tag(TAG)
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headers)
                .requestJO(requestJO)
                .successStatus(successStatus)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .build();
    }

    /**
     * A new list on each call, holding only TPC_STATUS_SUCCESS; confirmSuccessStatus also accepts
     * an order-canceled status.
     */
    private static List<Integer> defaultSuccessStatus() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        return successStatus;
    }

    private static Map<String, String> buildHeaders(@NonNull String appKey) {
        Map<String, String> headers = new HashMap<>();
        // The origin header and the x-api-key header both carry the app key.
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);
        return headers;
    }

    private static JSONObject buildSdkInfo(int appId,
                                           @NonNull String appKey,
                                           @NonNull String packageName,
                                           @NonNull String appLink,
                                           @NonNull String appUri) throws JSONException {
        // Starts from TPNetworkHelper's SDK info object and adds to it. When TPDPlusPay.getPrime
        // is the caller, exactly one of appLink and appUri holds the return URL and the other is
        // "", chosen by whether the URL starts with http.
        JSONObject sdkInfo = TPNetworkHelper.getSDKInfoJO();
        sdkInfo.put("app_id", appId);
        sdkInfo.put("app_key", appKey);
        sdkInfo.put("app_name", packageName);
        // Sent as the string "false", not as a JSON boolean.
        sdkInfo.put("is_web_on_pc", String.valueOf(false));
        sdkInfo.put("platform_type", TPDNetworkConstants.VALUE_PLATFROM_TYPE_ANDROID);
        sdkInfo.put("merchant_universal_links", appLink);
        sdkInfo.put("merchant_app_launch_uri", appUri);

        sdkInfo.put("tappay_sdk_version", BuildConfig.VERSION_NAME);
        return sdkInfo;
    }

    /**
     * Check if the data we receive from plus pay is valid or not.
     * @param rawData PlusPayResult Uri.
     * @return true if the raw data is invalid.
     */
    public static boolean isUriInvalid(@NonNull Uri rawData) {
        // Starts out invalid, so a null or empty Uri is reported invalid without any parsing.
        boolean invalid = true;
        if(rawData != null && !rawData.toString().isEmpty()) {
            try{
                invalid = rawData.getQueryParameter("url_id") == null;
            } catch (Exception e){
                invalid = true;
            }
        }
        return invalid;
    }

    /**
     * Send confirmPlusPay task to the server
     * @param context current context
     * @param appKey app key
     * @param urlId for confirmPlusPay request.
     */
    public static int confirmPlusPay(Context context,
                                      String appKey,
                                      String urlId) throws Exception {
        // The app key is masked in the log, but urlId is logged unmasked.
        SDKLog.d(TAG, "appkey = " + (appKey == null ? null : "***"));
        SDKLog.d(TAG, "urlId = " + urlId);

        TPDSetup.getInstance(context);
        TPDServerType type = TPDSetup.getServerType();
        String environment = type.equals(TPDServerType.Production) ?
                TPDUrls.REDIRECT_PRODUCTION_URL : TPDUrls.REDIRECT_SANDBOX_URL;
        final String url = environment + "/redirect/plus-pay/mobile";

        // A JSONException here leaves confirmPlusPay; parseToPlusPayResult catches it and reports
        // ERROR_PLUS_PAY_SEND_REQUEST_FAILED.
        final JSONObject confirmJO = buildConfirmBody(urlId);
        final Map<String, String> headers = buildHeaders(appKey);
        final List<Integer> successStatus = confirmSuccessStatus();
        final HttpPostTaskDto task = buildConfirmTask(context, url, confirmJO, headers, successStatus);

        new PlusPayConfirmTask(task).startTask();

        // Returns 0 whenever the task was started; the confirm outcome reaches callers through the
        // task, not through this value.
        return 0;
    }

    /**
     * Both success and order-canceled are passed to the task as success statuses.
     */
    private static List<Integer> confirmSuccessStatus() {
        final List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        successStatus.add(TPDNetworkConstants.TPC_STATUS_ORDER_CANCELED);
        return successStatus;
    }

    /**
     * The body is the SDK info object plus url_id.
     */
    static JSONObject buildConfirmBody(@NonNull String urlId) throws Exception {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("url_id", urlId);
        return requestJO;
    }

    private static HttpPostTaskDto buildConfirmTask(@NonNull Context context,
                                                    @NonNull String url,
                                                    @NonNull JSONObject requestJO,
                                                    @NonNull Map<String, String> headers,
                                                    @NonNull List<Integer> successStatus) {
        final int connectTimeout = 4000;
        final int readTimeout = 30000;
        return new HttpPostTaskDto.Builder()
                .tag(TAG)
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headers)
                .requestJO(requestJO)
                .successStatus(successStatus)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .build();
    }
}
