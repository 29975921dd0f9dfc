/*
 * Builds, signs and sends a device-profile request, and reports client errors, to a backend chosen
 * by the stored environment setting. sendRequest gathers hardware, OS and locale data into a JSON
 * body and signs its serialized text with HMAC-SHA256, keyed by a fixed prefix plus the app's
 * package name. The Base64 result goes into the security-code header beside the merchant's app id
 * and key. reportError uses the same signing and header path to post an exception's message and a
 * short stack summary. A failure while building a request becomes a callback error and is then
 * reported.
 */
package merchant;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.net.Fingerprint;
import app.net.Header;
import app.net.JsonRequestTask;
import app.net.ResultCallback;
import app.net.StringRequestTask;
import app.util.CommonUtil;
import app.util.DeviceUtil;
import tech.velreto.tpdirect.constant.TPDErrorConstants;

public class DeviceApi {
    /**
     * Maps the environment to its host and appends "/device", e.g. Sandbox gives Endpoints.sandbox
     * + "/device"; a value matching neither case keeps the "NA" prefix.
     */
    protected static String getBaseUrl(RbaEnvironment env) {
        String baseUrl = "NA";
        switch (env) {
            case Sandbox:
                baseUrl = Endpoints.sandbox;
                break;
            case Production:
                baseUrl = Endpoints.production;
                break;
        }

        return baseUrl + "/device";
    }

    protected static void sendRequest(Context context, String deviceId, int requestType, ResultCallback callback) {
        // When offline and a callback is present, the callback fails at once and nothing is built
        // or sent.
        if (!CommonUtil.isNetworkAvailable(context) && callback != null) {
            callback.onFailure(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE);
            return;
        }

        String baseUrl = getBaseUrl(MerchantSettings.getInstance(context).getServerType());

        String identifier = Fingerprint.deviceFingerprint(context);
        try {
            JSONObject body = buildPayload(context, deviceId, identifier);
            // The signature covers body.toString(), so any change to the body must happen before
            // this line or the security-code header will not match it.
            String securityCode = sign(context.getPackageName(), body.toString());
            List<Header> headers = buildHeaders(context, securityCode);
            new JsonRequestTask(context, headers, body, baseUrl, callback, requestType).start();
        } catch (Exception e) {
            // A JSONException from building the body maps to the format-mismatch error and
            // anything else to the generic error; in both cases the exception is also posted to
            // the error endpoint.
            if (callback != null) {
                if (e instanceof JSONException)
                    callback.onFailure(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED);
                else
                    callback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
            }

            DeviceApi.reportError(context, e);
        }
    }

    private static JSONObject buildPayload(Context context, String deviceId, String identifier) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("c1", deviceId);
        jsonBody.put("language", DeviceUtil.getLocaleTag());
        jsonBody.put("isRoot", DeviceUtil.isRooted() ? 1 : 0);
        jsonBody.put("osVersion", "Android " + Build.VERSION.RELEASE);
        // Keep this in step with the sdk-version header set in buildHeaders.
        jsonBody.put("sdkVersion", "A1.0.2");
        jsonBody.put("model", Build.MODEL);
        jsonBody.put("identifier", identifier);
        jsonBody.put("imei", DeviceUtil.getDeviceId(context));
        JSONObject extra = new JSONObject();
        extra.put("android_id", DeviceUtil.getAndroidId(context));
        extra.put("product", Build.PRODUCT);
        extra.put("device", Build.DEVICE);
        extra.put("brand", Build.BRAND);
        extra.put("serial", DeviceUtil.getSerialNumber(context));
        extra.put("manufacturer", Build.MANUFACTURER);
        extra.put("user_platform", "android");
        // Any environment other than Sandbox is labelled "production" here.
        extra.put("server_type", MerchantSettings.getInstance(context).getServerType().equals(RbaEnvironment.Sandbox) ? "sandbox" : "production");
        jsonBody.put("extra", extra);

        return jsonBody;
    }

    /**
     * Shared by device requests and error reports; the security code must already be computed over
     * the exact body sent with these headers.
     */
    private static List<Header> buildHeaders(Context context, String securityCode) {
        List<Header> headers = new LinkedList<>();
        headers.add(new Header("Content-Type", "application/json"));
        headers.add(new Header("app-id", String.valueOf(MerchantSettings.getInstance(context).getAppId())));
        headers.add(new Header("app-key", MerchantSettings.getInstance(context).getAppKey()));
        // The package name sent as "h2" is also the suffix of the HMAC key in sign.
        headers.add(new Header("h2", context.getPackageName()));
        headers.add(new Header("sdk-version", "A1.0.2"));
        headers.add(new Header("Content-Language", Locale.getDefault().getLanguage()));
        headers.add(new Header("security-code", securityCode));
        return headers;
    }

    private static String sign(String packageName, String content) {
        // Appending the package name gives each host app a different signing key.
        final String SECRET_KEY = "HMAC_SECRET_PLACEHOLDER" + packageName;
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        SecretKeySpec secretKey = new SecretKeySpec(SECRET_KEY.getBytes(), "HmacSHA256");
        byte[] data = hmacSha256(content.getBytes(), secretKey);
        // NO_WRAP: a 32-byte HMAC becomes 44 characters, with no line break that an HTTP client
        // would refuse in a header value.
        byte[] encoded = Base64.encode(data, Base64.NO_WRAP);
        return new String(encoded);
    }

    /**
     * Returns null instead of throwing when either input is null or the Mac cannot be created or
     * initialized.
     */
    private static byte[] hmacSha256(byte[] data, SecretKeySpec secretKey) {
        if (data == null)
            return null;

        if (secretKey == null)
            return null;

        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any value other than Sandbox or Production, including null, falls back to the sandbox error
     * endpoint.
     */
    private static String getErrorUrl(RbaEnvironment env) {
        if (env == RbaEnvironment.Sandbox)
            return Endpoints.sandbox + "/shadow/clientError";
        if (env == RbaEnvironment.Production)
            return Endpoints.production + "/shadow/clientError";
        return Endpoints.sandbox + "/shadow/clientError";
    }

    /**
     * A null exception is ignored, and every exception raised while building or starting the
     * report is swallowed, so catch blocks such as those in sendRequest and DeviceIdLoader.load
     * can call this without further handling.
     */
    public static void reportError(Context context, Exception e) {
        if (e == null)
            return;

        try {
            JSONObject payload = new JSONObject();
            payload.put("errorMessage", e.getMessage());
            payload.put("errorStack", formatStackTrace(e.getStackTrace()));
            String body = payload.toString();
            String securityCode = sign(context.getPackageName(), body);
            List<Header> headers = buildHeaders(context, securityCode);

            String url = getErrorUrl(MerchantSettings.getInstance(context).getServerType());
            new StringRequestTask(headers, body, url).start();
        } catch (Exception ignore) {
        }

    }

    /**
     * Keeps only the class name and line number of each frame: two frames give "a.B: 42 c.D: 7 "
     * with a trailing space, and null or empty input gives "".
     */
    private static String formatStackTrace(StackTraceElement[] elements) {
        if (elements == null || elements.length == 0)
            return "";

        StringBuilder result = new StringBuilder();
        for (StackTraceElement element : elements) {
            result.append(element.getClassName() + ": ").append(element.getLineNumber() + " ");
        }
        return result.toString();
    }
}
