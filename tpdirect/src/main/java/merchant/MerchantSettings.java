/*
 * Keeps the merchant's app id, key, environment, device id and request quota in one private
 * preferences file, behind a process-wide singleton that is also the callback for its own device
 * requests. initialize or the first getInstance creates the instance, and a request is sent at
 * once when no device id is stored. requestWithQuota takes one unit off the stored quota and sends
 * through DeviceApi. onSuccess stores the quota limits and the device id from the response;
 * onFailure reports the error and makes sure some id is stored.
 */
package merchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import app.net.QuotaInfo;
import app.net.ResultCallback;
import app.util.CommonUtil;
import app.util.DebugLog;
import app.util.UsageUpdater;

public final class MerchantSettings implements ResultCallback {
    private static MerchantSettings instance;
    private Context context;
    public static final int REQUEST_LOAD_DEVICE_ID = 4;
    public static final int REQUEST_DDCA = 6;

    public static void initialize(Context context, String appId, String appKey, RbaEnvironment serverType) {
        if (context == null)
            return;

        if (instance == null)
            instance = new MerchantSettings(context, appId, appKey, serverType);
        else
            instance.saveConfig(appId, appKey, serverType);

        // Unlike getInstance, a locally generated id is stored before the request, so the request
        // carries a non-blank id.
        if (isBlank(instance.getDeviceId())) {
            instance.saveDeviceId(instance.generateDeviceId());
            // make DDCA when no device id assigned to device
            instance.requestWithQuota(REQUEST_DDCA);
        }
    }

    /**
     * Lazily rebuilds the instance from stored values using double-checked locking, with "0", "NA"
     * and Sandbox when nothing was saved; the constructor then writes those same values back.
     */
    public static MerchantSettings getInstance(Context context) {
        if (instance == null)
            synchronized (MerchantSettings.class) {
                if (instance == null) {
                    SharedPreferences pre = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
                    RbaEnvironment serverType = readServerType(context);
                    instance = new MerchantSettings(context, pre.getString("DDCA_APP_ID", "0"), pre.getString("DDCA_APP_KEY", "NA"), serverType);

                    // No id is generated here first, so the request goes out with a blank id, and
                    // onFailure fills one in if the request fails.
                    if (isBlank(instance.getDeviceId())) {
                        // make DDCA when no device id assigned to device
                        instance.requestWithQuota(REQUEST_DDCA);
                    }
                }
            }

        return instance;
    }

    private MerchantSettings(Context context, String appId, String appKey, RbaEnvironment serverType) {
        if (context == null)
            return;

        this.context = context;
        saveConfig(appId, appKey, serverType);
    }

    private static RbaEnvironment readServerType(Context context) {
        SharedPreferences pre = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
        // The environment is stored as a boolean where true means Production, so an unset value
        // reads as Sandbox.
        return pre.getBoolean("DDCA_SERVER_TYPE", false) ? RbaEnvironment.Production : RbaEnvironment.Sandbox;
    }

    private boolean isProduction(RbaEnvironment serverType) {
        return serverType == RbaEnvironment.Production;
    }

    /**
     * the private method for saving data, it will not save when there is no context
     */
    private void saveConfig(String appId, String appKey, RbaEnvironment serverType) {
        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString("DDCA_APP_KEY", appKey)
                    .putString("DDCA_APP_ID", appId)
                    .putBoolean("DDCA_SERVER_TYPE", isProduction(serverType))
                    .apply();
        }
    }

    /**
     * All four quota values are stored as strings and parsed here; onSuccess treats a null left or
     * timestamp as not yet set.
     */
    private QuotaInfo loadQuota() {
        SharedPreferences pre = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
        Integer left = CommonUtil.parseInt(pre.getString("DDCA_QUOTA_LEFT", ""));
        Integer max = CommonUtil.parseInt(pre.getString("DDCA_QUOTA_MAX", ""));
        Integer period = CommonUtil.parseInt(pre.getString("DDCA_QUOTA_PERIOD", ""));
        Long timestamp = CommonUtil.parseLong(pre.getString("DDCA_QUOTA_TIMESTAMP", ""));
        return new QuotaInfo(timestamp, left, period, max);
    }

    private void saveQuota(QuotaInfo quotaInfo) {
        if (quotaInfo == null || quotaInfo.isIncomplete())
            return;

        SharedPreferences.Editor editor = getEditor();
        if (editor != null) {
            editor.putString("DDCA_QUOTA_MAX", quotaInfo.getMax().toString());
            editor.putString("DDCA_QUOTA_PERIOD", quotaInfo.getPeriod().toString());
            editor.putString("DDCA_QUOTA_LEFT", quotaInfo.getLeft().toString());
            editor.putString("DDCA_QUOTA_TIMESTAMP", quotaInfo.getTimestamp().toString());
            editor.apply();
        }
    }

    private SharedPreferences.Editor getEditor() {
        return context == null ? null : context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).edit();
    }

    private static boolean isBlank(String string) {
        return string == null || string.trim().isEmpty();
    }

    public String getAppId() {
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).getString("DDCA_APP_ID", "0");
    }

    public String getAppKey() {
        return context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE).getString("DDCA_APP_KEY", "NA");
    }

    public RbaEnvironment getServerType() {
        return readServerType(context);
    }

    /**
     * to send request with ddca control
     *
     * @param requestType to indicate the type of request
     *                    use those constants:
     *                    REQUEST_LOAD_DEVICE_ID
     *                    REQUEST_DDCA
     */
    public void requestWithQuota(int requestType) {
        // The stored quota is brought up to date against the current time before deciding whether
        // a request may go out.
        long currentTime = System.currentTimeMillis();
        QuotaInfo quotaInfo = loadQuota();
        UsageUpdater.updateCount(quotaInfo, currentTime);
        UsageUpdater.updateExpiry(quotaInfo, currentTime);
        if (CommonUtil.isAvailable(quotaInfo)) {
            // Only a positive left is decremented, e.g. 3 becomes 2 before saving; with a null or
            // zero left the request is still sent when isAvailable allows it.
            if (quotaInfo.getLeft() != null && quotaInfo.getLeft() >= 1) {
                quotaInfo.setLeft(quotaInfo.getLeft() - 1);

            }
            DeviceApi.sendRequest(context, getDeviceId(), requestType, this);
        }
        // Saved whether or not a request was sent, so the time-based updates are kept as well.
        saveQuota(quotaInfo);
    }

    protected void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getEditor();

        if (editor != null)
            editor.putString("DDCA_DEVICE_ID", deviceId).apply();
    }

    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("tech.velreto.CDMerchantRBA", Context.MODE_PRIVATE);
        // A non-blank "TPD_C1" value takes priority over the id this class saves under
        // "DDCA_DEVICE_ID".
        String deviceId = preferences.getString("TPD_C1", "");
        if (isBlank(deviceId))
            deviceId = preferences.getString("DDCA_DEVICE_ID", "");
        return deviceId;
    }

    protected String generateDeviceId() {
        return "V014" + CommonUtil.generateRandomString(60);
    }

    @Override
    public void onSuccess(JSONObject responseJson) {
        try {
            QuotaInfo quotaInfo = loadQuota();
            Integer max = CommonUtil.parseInt(responseJson.getString("DDCA_QUOTA_MAX"));
            Integer period = CommonUtil.parseInt(responseJson.getString("DDCA_QUOTA_PERIOD"));
            quotaInfo.setMax(max);
            quotaInfo.setPeriod(period);
            if (quotaInfo.getLeft() == null)
                quotaInfo.setLeft(max);
            if (quotaInfo.getTimestamp() == null)
                quotaInfo.setTimestamp(System.currentTimeMillis());
            saveQuota(quotaInfo);
            saveDeviceId(responseJson.getString("c1"));
        } catch (Exception e) {
            DebugLog.error("CDMSetup", "exception occurred while doing DDCA request, e :"+ Log.getStackTraceString(e));
            DeviceApi.reportError(context, e);
        }
    }

    @Override
    public void onFailure(int status, String error) {
        // A 200 status passed here is not reported; whatever the status, a blank device id is then
        // replaced by a locally generated one.
        if (status != HttpURLConnection.HTTP_OK)
            DeviceApi.reportError(context, new Exception("Request failed: " +
                    status + " " + error));

        if (isBlank(this.getDeviceId())) {
            saveDeviceId(generateDeviceId());
        }
    }
}
