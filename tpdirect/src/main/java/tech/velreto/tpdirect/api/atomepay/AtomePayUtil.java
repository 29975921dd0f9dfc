/*
 * Builds and starts the two Atome Pay POST requests: one that gets a prime and one that confirms a
 * payment by its url_id. Each public entry point picks a URL for the current server type and
 * builds a JSON body by adding fields to the SDK info object. It then packs that body with
 * headers, accepted result codes and timeouts into an HttpPostTaskDto and starts the matching
 * task. Get-prime results leave through its task. Confirm carries the caller's TPDTaskListener
 * inside the dto. isUriInvalid checks that a Uri carries the url_id query parameter, which is the
 * value confirm sends.
 */
package tech.velreto.tpdirect.api.atomepay;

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
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.TPNetworkHelper;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Starts the Atome Pay HTTP tasks. Errors while building a request are not thrown to the caller:
 * a get-prime error is posted to the default EventBus, a confirm error goes to its listener.
 */
public class AtomePayUtil {
    public static void getAtomePayPrime(@NonNull Context context, int appID, @NonNull String appKey, @NonNull String universalLink,@NonNull String merchantAppLaunchUri) {
        TPDAPIHelper.TPDAPI TPD_API = TPDAPIHelper.TPDAPI.GetAtomePayPrime;
        // Called with the context before the server type is read; its return value is unused, and
        // the confirm path below makes no such call.
        TPDSetup.getInstance(context);
        String url;
        // Any server type other than Production falls through to the sandbox host.
        if (TPDSetup.getServerType().equals(TPDServerType.Production)) {
            url = TPDUrls.PRODUCTION_URL + "/tpc/atome/get-prime";
        } else {
            url = TPDUrls.SANDBOX_URL + "/tpc/atome/get-prime";
        }

        // The app's own package name is sent as app_name in the request body.
        String packageName = context.getPackageName();

        // Any exception while building the body or starting the task ends up as an Unknown failure
        // event carrying the exception's message, which may be null.
        try {
            JSONObject atomePayInfo = AtomePayUtil.buildAtomePayInfo(appID, appKey, packageName, universalLink, merchantAppLaunchUri);

            new AtomePayGetPrimeTask(AtomePayUtil.buildPostTaskDto(
                    context,
                    url,
                    TPD_API,
                    atomePayInfo,
                    AtomePayUtil.buildHeaders(appKey),
                    AtomePayUtil.defaultSuccessStatus())).startTask();

        } catch (Exception e) {
            AtomePayEventObserver.AtomePayGetPrimeFailEvent atomePayGetPrimeFailure = new AtomePayEventObserver.AtomePayGetPrimeFailEvent(
                    AtomePayEventObserver.AtomePayGetPrimeFailEvent.FAILURE_REASON.Unknown);
            atomePayGetPrimeFailure.setMessage(e.getMessage());
            EventBus.getDefault().post(atomePayGetPrimeFailure);
        }
    }

    public static void confirmAtomePay(
            Context context,
            String appKey,
            String urlID,
            TPDTaskListener tpdTaskListener) {
        TPDAPIHelper.TPDAPI TPD_API = TPDAPIHelper.TPDAPI.ConfirmAtomePay;
        // Unlike get-prime, the URL comes from TPDAPIHelper for the API value rather than being
        // joined here.
        String url = TPDAPIHelper.url(TPDSetup.getServerType(), TPD_API);

        try {
            JSONObject atomePayInfo = AtomePayUtil.buildUrlIdInfo(urlID);
            HttpPostTaskDto taskDto = AtomePayUtil.buildConfirmTaskDto(
                    context,
                    url,
                    atomePayInfo,
                    AtomePayUtil.buildHeaders(appKey),
                    AtomePayUtil.confirmSuccessStatus(),
                    tpdTaskListener);
            new AtomePayConfirmTask(taskDto).startTask();
        } catch (Exception e) {
            // Reported to the confirm's listener with -4 and the message, as an Unknown get-prime
            // failure is.
            tpdTaskListener.onTaskFailed(TPDErrorConstants.ERROR_UNKNOWN, e.getMessage(), TPD_API);
        }
    }

    public static boolean isUriInvalid(@NonNull Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return true;
        }
        try {
            String urlID = uri.getQueryParameter("url_id");
            if (urlID == null) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Get-prime dto: a 4 s connect timeout and a 30 s read timeout. It sets the TPDAPI value and
     * no listener, the reverse of buildConfirmTaskDto.
     */
    static HttpPostTaskDto buildPostTaskDto(@NonNull Context context,
                                            @NonNull String destinationUrl,
                                            TPDAPIHelper.TPDAPI tpdApi,
                                            @NonNull JSONObject atomePayInfo,
                                            @NonNull Map<String, String> headers,
                                            @NonNull List<Integer> successStatus) {
        int connTimeout = 4000;
        int readTimeout = 30000;

        return new HttpPostTaskDto.Builder()
                .tag("AtomePayUtil")
                .weakContext(new WeakReference<>(context))
                .tpdApi(tpdApi)
                .url(destinationUrl)
                .headers(headers)
                .requestJO(atomePayInfo)
                .successStatus(successStatus)
                .connectTimeout(connTimeout)
                .readTimeout(readTimeout)
                .build();
    }

    @NonNull
    static List<Integer> defaultSuccessStatus() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        return successStatus;
    }

    @NonNull
    static Map<String, String> buildHeaders(@NonNull String appKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("origin", appKey);
        headers.put("x-api-key", appKey);
        return headers;
    }

    @NonNull
    static JSONObject buildAtomePayInfo(int appID,
                                        @NonNull String appKey,
                                        @NonNull String packageName,
                                        @NonNull String universalLink,
                                        @NonNull String merchantAppLaunchUri)
            throws JSONException {
        // Starts from the SDK info object so those shared fields ride along. Each put below
        // replaces any field of the same name already in it.
        JSONObject atomePayInfo = TPNetworkHelper.getSDKInfoJO();
        atomePayInfo.put("app_id", appID);
        atomePayInfo.put("app_key", appKey);
        atomePayInfo.put("app_name", packageName);
        atomePayInfo.put("platform_type", "3");
        // Always sent as true; nothing here checks whether the app is installed.
        atomePayInfo.put("can_open_atome_app", true);
        atomePayInfo.put("merchant_universal_links", universalLink);
        atomePayInfo.put("merchant_app_launch_uri", merchantAppLaunchUri);
        atomePayInfo.put("tappay_sdk_version", BuildConfig.VERSION_NAME);
        return atomePayInfo;
    }

    /**
     * Same base object as get-prime, with only url_id added. It declares plain Exception, which
     * confirmAtomePay's catch covers.
     */
    static JSONObject buildUrlIdInfo(@NonNull String urlID) throws Exception {
        JSONObject urlIDInfo = TPNetworkHelper.getSDKInfoJO();
        urlIDInfo.put("url_id", urlID);
        return urlIDInfo;
    }

    /**
     * Lists the order-canceled code next to plain success, so a canceled order counts as an
     * accepted status for confirm, while get-prime accepts only success.
     */
    static List<Integer> confirmSuccessStatus() {
        List<Integer> successStatus = new ArrayList<>();
        successStatus.add(TPDNetworkConstants.TPC_STATUS_SUCCESS);
        successStatus.add(TPDNetworkConstants.TPC_STATUS_ORDER_CANCELED);
        return successStatus;
    }

    /**
     * Same timeouts as buildPostTaskDto, but it sets the listener instead of a TPDAPI value, so
     * confirm results are reported to that listener.
     */
    private static HttpPostTaskDto buildConfirmTaskDto(
            @NonNull Context context,
            @NonNull String destinationUrl,
            @NonNull JSONObject urlIDInfo,
            @NonNull Map<String, String> headers,
            @NonNull List<Integer> confirmAtomePaySuccessStatus,
            @NonNull TPDTaskListener tpdTaskListener) {

        int connTimeout = 4000;
        int readTimeout = 30000;

        return new HttpPostTaskDto.Builder()
                .tag("AtomePayUtil")
                .weakContext(new WeakReference<>(context))
                .url(destinationUrl)
                .headers(headers)
                .requestJO(urlIDInfo)
                .successStatus(confirmAtomePaySuccessStatus)
                .tpdTaskListener(tpdTaskListener)
                .connectTimeout(connTimeout)
                .readTimeout(readTimeout)
                .build();
    }
}
