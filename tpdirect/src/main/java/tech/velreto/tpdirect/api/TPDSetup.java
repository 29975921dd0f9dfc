package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import merchant.DeviceIdLoader;
import merchant.MerchantSettings;
import merchant.RbaEnvironment;
import tech.velreto.tpdirect.BuildConfig;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Holds the app ID, app key and server type in static fields and mirrors them into the
 * "tech.velreto.tpdirect" SharedPreferences file. It also starts the RBA part, which assigns the
 * device id.
 */
final public class TPDSetup {

    private static Context appContext;
    private static String appKey;
    private static int appId;
    private static TPDServerType serverType;
    private static TPDSetup instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * To initiate TPDSetup instance.
     *
     * @param context    : Context of application or activity
     * @param appID      : the APP ID
     * @param appKey     : the APP KEY
     * @param serverType : Sandbox or Production
     */
    public static void initInstance(Context context, int appID, String appKey, TPDServerType serverType) {

        /** If not yet initialize, create a new instance first. */
        if (instance == null) {
            // The constructor saves the config, so a later getInstance call, even in a new
            // process, can rebuild from storage.
            instance = new TPDSetup(context, appKey, appID, serverType);
            instance.startRba(appID, appKey, serverType);
        }
        /** Else refresh the properties of this instance to new values. */
        else {
            // A repeated initInstance overwrites both the static fields and the stored values,
            // then starts the RBA part again with the new credentials.
            TPDSetup.appKey = appKey;
            TPDSetup.appId = appID;
            TPDSetup.serverType = serverType;
            instance.saveAppConfig(appID, appKey, serverType);
            instance.startRba(appID, appKey, serverType);
        }
    }

    public static TPDSetup getInstance(Context context) {
        TPDSetup.appContext = context;
        /**
         * If there is no instance yet, create one from the values
         * stored in SharedPreferences.
         */
        if (instance == null) {
            // The lock is only taken while no instance exists; later calls return without
            // synchronizing.
            synchronized (TPDSetup.class) {
                if (instance == null) {
                    SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
                    // If nothing was ever saved, this builds with the defaults "NA" and 0 and
                    // Sandbox, and the constructor writes those defaults back to storage.
                    instance = new TPDSetup(context, preferences.getString("TPD_APP_KEY", "NA"), preferences.getInt("TPD_APP_ID", 0), TPDSetup.getServerType());
                    instance.startRba(instance.getAppID(), instance.getAppKey(), TPDSetup.getServerType());
                }
            }
        }

        return instance;
    }

    /**
     * Get SDK version name
     *
     * @return SDK version name
     */
    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    private TPDSetup(Context context, String appKey, int appID, TPDServerType serverType) {
        // With a null context no field is assigned, and preferences and editor stay null.
        if (context == null)
            return;
        appContext = context;
        TPDSetup.appKey = appKey;
        TPDSetup.appId = appID;
        TPDSetup.serverType = serverType;

        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        saveAppConfig(appID, appKey, serverType);
    }

    public String getFraudId() {
        // "NA" and 0 are the same defaults getInstance falls back to, so they mean no credentials
        // were ever supplied. The check reads the static fields, not storage.
        if (appId == 0 || appKey.equals("NA")) {
            Log.e("TPDSetup", "TPDSetup must be initialized before getFraudId.");
            return "";
        }
        return getRbaDeviceId();
    }

    /**
     * The device id of the RBA part, as its DeviceIdLoader answers it; "" when it has none.
     */
    public String getRbaDeviceId() {
        final String[] deviceId = {""};
        new DeviceIdLoader()
                .setSuccessCallback(id -> deviceId[0] = id)
                .setFailureCallback(errorCode -> SDKLog.e("TPDSetup", "no RBA device id, error : " + errorCode))
                .load(appContext);
        return deviceId[0];
    }

    /**
     * Reads the persisted value, not the static field; returns 0 when nothing was saved.
     */
    public int getAppID() {
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return preferences.getInt("TPD_APP_ID", 0);
    }

    public String getAppKey() {
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return preferences.getString("TPD_APP_KEY", "NA");
    }

    /**
     * Needs appContext to be set already. An absent flag reads as false, which means Sandbox.
     */
    public static TPDServerType getServerType() {
        SharedPreferences preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        boolean isProduction = preferences.getBoolean("TPD_SERVER_TYPE", false);
        return isProduction ? TPDServerType.Production : TPDServerType.Sandbox;
    }


    // region Private Part

    private boolean isProduction(TPDServerType serverType) {
        return (serverType == TPDServerType.Production);
    }

    /**
     * The server type is stored as a single boolean, so every value other than Production reads
     * back as Sandbox.
     */
    private void saveAppConfig(int appID, String appKey, TPDServerType serverType) {
        editor.putString("TPD_APP_KEY", appKey)
                .putInt("TPD_APP_ID", appID)
                .putBoolean("TPD_SERVER_TYPE", isProduction(serverType))
                .apply();
    }

    /**
     * Starts the RBA part with these credentials; it requests a device id when none is stored.
     */
    private void startRba(int appId, String appKey, TPDServerType serverType) {
        MerchantSettings.initialize(appContext, String.valueOf(appId), appKey,
                isProduction(serverType) ? RbaEnvironment.Production : RbaEnvironment.Sandbox);
    }

    // endregion

    // region Stored values

    /**
     * Save app_launch_uri for LINE Pay
     * to the sharedPreference.
     *
     * @param merchantAppLaunchUri the merchant app launch uri
     */
    public void saveMerchantAppLaunchUri(String merchantAppLaunchUri) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_MERCHANT_APP_LAUNCH_URI", merchantAppLaunchUri).apply();
    }

    /**
     * Get app_launch_uri for LINE Pay
     * from the sharedPreference.
     *
     * @return app_launch_uri
     */
    protected String getMerchantAppLaunchUri() {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE)
                .getString("TPD_MERCHANT_APP_LAUNCH_URI", "");
    }

    /**
     * Save cs_key to the sharedPreference.
     *
     * @param csKey the checksum key
     */
    protected void saveCsKey(String csKey) {
        preferences = appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_CS_KEY", csKey)
                .apply();
    }

    /**
     * Get cs_key from the sharedPreference.
     *
     * @return cs_key
     */
    protected String getCsKey() {
        return appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE)
                .getString("TPD_CS_KEY", "");
    }

    // endregion

}
