/*
 * Collects device identifiers and the stored c1 value into a JSON body and posts it over HTTPS on
 * a background thread, then reports the outcome to a TPDTaskListener on the main thread. The
 * constructor builds the whole request body, startTask hands that body to execute, doInBackground
 * performs the POST and returns the parsed reply tagged with its HTTP code, and onPostExecute
 * turns that into one success or failure callback. Only a weak reference to the Context is kept,
 * so a collected Context ends the request early.
 */
package tech.velreto.tpdirect.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Asynchronous task for getting Fraud id from the server
 *
 */
public class GetFraudIdTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;
    private JSONObject requestBody;
    private String url;
    private WeakReference<Context> contextRef;
    private String appKey;


    /**
     * Connection and read timeouts in milliseconds: 4 seconds to connect, 30 seconds to read the
     * reply.
     */
    private int connectTimeout = 4000;
    private int readTimeout = 30000;

    public GetFraudIdTask(Context context, String taskUrl, int appId, String appKey, String storedC1, String
            identifier, TPDTaskListener tpdTaskListener, TPDAPIHelper.TPDAPI tpdApi) throws
            Exception {
        // Holding the Context weakly lets it be garbage collected while the request is running;
        // doInBackground checks for that before connecting.
        contextRef = new WeakReference<>(context);
        this.url = taskUrl;
        this.listener = tpdTaskListener;
        this.api = tpdApi;
        this.appKey = appKey;

        requestBody = new JSONObject();
        // The request body nests two levels: top-level c1, unique_id with imei and an ids object
        // of build and app details, and user_info.
        requestBody.put("c1", storedC1);

        JSONObject uniqueId = new JSONObject();
        uniqueId.put("imei", getImei(context));

        JSONObject ids = new JSONObject();
        ids.put("os_version", "Android " + Build.VERSION.RELEASE);
        ids.put("identifier", identifier);
        ids.put("sdk_version_name", "2.2.4.2");
        ids.put("android_id", getAndroidId(context));
        ids.put("model", Build.MODEL);
        ids.put("product", Build.PRODUCT);
        ids.put("device", Build.DEVICE);
        ids.put("brand", Build.BRAND);
        ids.put("serial", Build.SERIAL);
        ids.put("manufacturer", Build.MANUFACTURER);
        ids.put("package_name", context.getPackageName());

        uniqueId.put("ids", ids);
        requestBody.put("unique_id", uniqueId);

        JSONObject userInfo = new JSONObject();
        userInfo.put("user_platform", "android");
        // Any server type other than Sandbox is reported as production.
        userInfo.put("server_type", TPDSetup.getServerType().equals(TPDServerType.Sandbox) ? "sandbox" : "production");
        requestBody.put("user_info", userInfo);
    }

    /**
     * Trigger the task
     */
    public void startTask() {
        // AsyncTask allows only one execution per instance, so a second call on the same task
        // throws instead of sending again.
        execute(requestBody);
    }


    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject JO = new JSONObject();
        StringBuilder responseBuffer = new StringBuilder("");
        HttpsURLConnection conn = null;
        try {
            // This preset stays in the result whenever any step after it throws, which
            // onPostExecute treats as a connection failure.
            JO.put("respcode", Integer.MAX_VALUE);

            Context context = contextRef.get();
            if (context == null) {
                // A null result makes response.getInt throw in onPostExecute, so the listener gets
                // the unknown-error callback.
                return null;
            }

            URL myFileUrl = new URL(url);
            conn = (HttpsURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setRequestProperty("Content-Type", "application/json");
            // The api key header comes from the TPDSetup instance, while the origin header carries
            // the appKey given to the constructor.
            conn.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            conn.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            conn.setRequestProperty("origin", appKey);

            conn.setRequestMethod("POST");
            conn.setDoInput(true); // set connection has response

            RequestHelper.addDeviceHeaders(context, conn);
            RequestHelper.addSecurityHeaders(conn);

            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            SDKLog.d("GetFraudIdTask", "request url=" + url);
            SDKLog.d("GetFraudIdTask", "request=" + params[0].toString());
            // params[0] is the requestBody passed in by startTask.
            osw.write(params[0].toString()); //write request to output stream
            osw.flush();
            osw.close();

            int responseCode = conn.getResponseCode();
            conn.getResponseMessage();

            // For an error status getInputStream throws, so the reply is not parsed and the result
            // keeps respcode Integer.MAX_VALUE.
            InputStream inputStream = conn.getInputStream(); // read response (inputStream)
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = "";
            while ((line = bufReader.readLine()) != null)
                responseBuffer.append(line);
            bufReader.close();

            SDKLog.d("GetFraudIdTask", "response=" + responseBuffer.toString()); //print response

            JO = new JSONObject(responseBuffer.toString());
            // The HTTP code is written over any respcode key the server's JSON may already
            // contain.
            JO.put("respcode", responseCode);

        } catch (Exception e) {
            SDKLog.e("GetFraudIdTask", "Exception occurred in doInBackground ," +
                    "exception :" + Log.getStackTraceString(e));
        } finally {
            // Releases the connection and its streams on every path, the error paths included.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return JO;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        JSONObject response = jsonObject;
        int respCode = Integer.MAX_VALUE;
        int status = 0;
        String msg = "NA";
        String fraudId = "NA";
        try {
            // The code is read before the listener check, so a missing listener still returns
            // without any callback.
            respCode = response.getInt("respcode");
            if (listener == null) {
                return;
            }

            // Only HTTP 200 reaches the body fields; for example status 0 calls onTaskSuccess,
            // while status 5 calls onTaskFailed with 5 and the server's msg. Any other code,
            // Integer.MAX_VALUE included, is reported as internet unavailable.
            if (respCode == HttpsURLConnection.HTTP_OK) {
                status = response.getInt("status");
                msg = response.getString("msg");
                if (status == 0) {
                    listener.onTaskSuccess(response, api);
                } else {
                    listener.onTaskFailed(status, msg, api);
                }
            } else {
                listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, api);
            }
        } catch (Exception e) {
            // Reached when status or msg is missing, or when the result is null.
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN, api);
            }
        }
    }

    /**
     * START : get Device Id
     */
    private static String getImei(Context context) {
        String imei = "";
        try {
            // From API 23 the device id is read only when READ_PHONE_STATE is granted; below that
            // it is read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SDKLog.d("GetFraudIdTask", "API >= 26 (Android Marshmallow)");
                imei = getImeiWithPermission(context, imei);
            } else {
                SDKLog.d("GetFraudIdTask", "API < 26 (Android Marshmallow)");
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) {
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException, yields an empty string rather than
            // stopping construction of the request.
            imei = "";
        }
        return imei;
    }

    /**
     * Reads the device id only when READ_PHONE_STATE is granted
     *
     * @param context Context
     * @param imei    IMEI
     * @return String
     */
    @RequiresApi(23)
    private static String getImeiWithPermission(Context context, String imei) {
        // Without the permission the passed-in value is returned unchanged, which is the empty
        // string when called from getImei.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager
                .PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any failure reading ANDROID_ID leaves the field as an empty string.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        return androidId;
    }
    /**
     * END : get Device Id
     */

}
