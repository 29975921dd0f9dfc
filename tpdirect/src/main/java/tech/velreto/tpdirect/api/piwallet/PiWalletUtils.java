/*
 * Builds and starts the HTTP POST requests for two Pi Wallet server calls: getting a prime and
 * confirming a payment by its url_id. Each public entry point gathers the app credentials and a
 * server URL. It builds a JSON body from TPNetworkHelper's SDK info object plus fields for that
 * call, and headers that carry the app key. It wraps these, with a list of accepted result codes,
 * into an HttpPostTaskDto that a task object runs. Outcomes are reported by the started tasks, not
 * by return values. isUriInvalid checks that a Uri carries a url_id query parameter.
 */
package tech.velreto.tpdirect.api.piwallet;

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
import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.api.TPDUrls;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

public class PiWalletUtils {
    /**
     * Exceptions thrown from building the body onward are not rethrown. They become a
     * PiWalletGetPrimeFailEvent with reason Unknown and the exception's message, posted on the
     * default EventBus, so callers see such failures as events.
     */
    public static void getPrime(@NonNull Context context, String universalLink, String merchantUri) {
        String packageName = context.getPackageName();
        int appId = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        TPDSetup.getInstance(context);
        TPDServerType serverType = TPDSetup.getServerType();
        // Any server type other than Production falls back to the sandbox base URL, and the
        // get-prime path is appended to whichever was chosen.
        String url = serverType.equals(TPDServerType.Production) ? TPDUrls.PRODUCTION_URL : TPDUrls.SANDBOX_URL;
        String apiCode = "/tpc/pi-wallet/get-prime";
        url = url + apiCode;

        try {
            JSONObject json = PiWalletUtils.buildPrimeRequestJson(
                    appId,
                    appKey,
                    packageName,
                    universalLink,
                    merchantUri);
            Map<String, String> headers = buildHeaders(appKey);
            // Only TPC_STATUS_SUCCESS counts as success for get-prime; confirmation also accepts
            // an order-canceled code.
            List<Integer> successStatus = successStatusOk();

            HttpPostTaskDto dto = PiWalletUtils.buildPostTaskDto(context, url, json, headers, successStatus);
            new PiWalletGetPrimeTask(dto).startTask();
        } catch (Exception e) {
            PiWalletEventObserver.PiWalletGetPrimeFailEvent failEvent =
                    new PiWalletEventObserver.PiWalletGetPrimeFailEvent(
                            PiWalletEventObserver.PiWalletGetPrimeFailEvent.FAILURE_REASON.Unknown);
            failEvent.setMessage(e.getMessage());
            EventBus.getDefault().post(failEvent);
        }
    }

    /**
     * The Context is held in a WeakReference so a pending request does not keep it reachable. The
     * connect timeout is 4 s and the read timeout is 30 s.
     */
    private static HttpPostTaskDto buildPostTaskDto(@NonNull Context context, @NonNull String url,
                                                    @NonNull JSONObject jsonObject, @NonNull Map<String, String> headersMap,
                                                    @NonNull List<Integer> successStatus) {
        return new HttpPostTaskDto.Builder()
                .tag("PiWalletUtils")
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headersMap)
                .requestJO(jsonObject)
                .successStatus(successStatus)
                .connectTimeout(4000)
                .readTimeout(30000)
                .build();
    }

    /**
     * Returns a new mutable list on each call, so the DTO never shares it with another request.
     */
    private static List<Integer> successStatusOk() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        return successStatus;
    }

    private static Map<String, String> buildHeaders(@NonNull String appKey) {
        Map<String, String> headers = new HashMap<>();
        // The same app key value fills both the origin and the x-api-key header.
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);
        return headers;
    }

    /**
     * The SDK info object from TPNetworkHelper is extended in place and becomes the whole request
     * body. getPrime passes the package name as appName.
     */
    private static JSONObject buildPrimeRequestJson(
            int appId,
            @NonNull String appKey,
            @NonNull String appName,
            @NonNull String merchantUniversalLinks,
            @NonNull String merchantAppLaunchUri
    ) throws JSONException {
        JSONObject sdkInfoJO = TPNetworkHelper.getSDKInfoJO();
        sdkInfoJO.put("app_id", appId);
        sdkInfoJO.put("app_key", appKey);
        sdkInfoJO.put("app_name", appName);
        sdkInfoJO.put("platform_type", "3");
        sdkInfoJO.put("can_open_atome_app", true);
        sdkInfoJO.put("merchant_universal_links", merchantUniversalLinks);
        sdkInfoJO.put("merchant_app_launch_uri", merchantAppLaunchUri);
        sdkInfoJO.put("tappay_sdk_version", BuildConfig.VERSION_NAME);
        return sdkInfoJO;
    }

    public static boolean isUriInvalid(@NonNull Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return true;
        } else {
            try {
                String urlId = uri.getQueryParameter("url_id");
                if (urlId == null) {
                    return true;
                }

            } catch (Exception ignored) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 as soon as the task is started, before any response exists. Unlike getPrime,
     * exceptions from building the body propagate to the caller instead of becoming events.
     */
    public static int confirmPiWallet(Context context, String appKey, String urlId) throws Exception {
        // the app key itself is not written to the log
        SDKLog.d("PiWalletUtils", "appkey = " + (appKey == null ? null : "***"));
        SDKLog.d("PiWalletUtils", "urlId = " + urlId);
        TPDServerType serverType = TPDSetup.getServerType();
        // The endpoint comes from TPDAPIHelper here, rather than from the base-URL-plus-path
        // approach in getPrime.
        String url = TPDAPIHelper.url(serverType, TPDAPIHelper.TPDAPI.ConfirmPiWallet);
        JSONObject json = PiWalletUtils.buildConfirmRequestJson(urlId);
        Map<String, String> headers = buildHeaders(appKey);
        List<Integer> successStatus = confirmSuccessStatus();

        HttpPostTaskDto dto = PiWalletUtils.buildConfirmTaskDto(context, url, json, headers, successStatus);
        new PiWalletConfirmTask(dto).startTask();

        return 0;
    }

    /**
     * Both the success and the order-canceled result codes are accepted, so a canceled order takes
     * the confirm task's success path rather than its failure path.
     */
    private static List<Integer> confirmSuccessStatus() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        successStatus.add(TPDNetworkConstants.TPC_STATUS_ORDER_CANCELED);
        return successStatus;
    }

    /**
     * Package-private. The body is the SDK info object plus url_id alone; credentials travel only
     * in the headers.
     */
    static JSONObject buildConfirmRequestJson(@NonNull String urlId) throws Exception {
        JSONObject requestJO = TPNetworkHelper.getSDKInfoJO();
        requestJO.put("url_id", urlId);
        return requestJO;
    }

    /**
     * Same tag, weak Context and 4 s / 30 s timeouts as the get-prime DTO, differing only in the
     * values passed in.
     */
    private static HttpPostTaskDto buildConfirmTaskDto(@NonNull Context context, @NonNull String url,
                                                       @NonNull JSONObject jsonObject, @NonNull Map<String, String> headersMap,
                                                       @NonNull List<Integer> successStatus) {
        return new HttpPostTaskDto.Builder()
                .tag("PiWalletUtils")
                .weakContext(new WeakReference<>(context))
                .url(url)
                .headers(headersMap)
                .requestJO(jsonObject)
                .successStatus(successStatus)
                .connectTimeout(4000)
                .readTimeout(30000)
                .build();
    }
}
