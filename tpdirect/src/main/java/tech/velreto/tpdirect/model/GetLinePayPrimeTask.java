/*
 * Fetches a prime from the server in the background and reports the outcome to a TPDTaskListener.
 * The constructor builds the request body once: it starts from NetworkHelper's device info and
 * adds the app fields, can_open_line_app and merchant_app_launch_uri. start fills the fraud_id
 * slot with TPDSetup's RBA device id and runs a fresh task. doInBackground runs on a worker
 * thread, POSTs the body over HTTPS after a security-provider update and a pinning check, and
 * returns the parsed reply with the HTTP code added as respcode. onPostExecute turns that object
 * into a listener callback on the main thread.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.dto.TPDResultDto;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetLinePayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private JSONObject requestParams;

    /**
     * Held weakly so a pending request does not keep the caller's Context alive. If the Context
     * has been collected by the time doInBackground runs, no request is sent and the task returns
     * null.
     */
    private WeakReference<Context> contextRef;
    private String url;

    /**
     * Sent twice, as app_key in the body and as the origin header. The x-api-key header instead
     * takes the key stored in TPDSetup.
     */
    private String appKey;

    private int connectTimeout = 4000;//單位milliseconds data default 4秒Timeout
    private int readTimeout = 30000;//單位milliseconds data default 30秒Timeout
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;


    public GetLinePayPrimeTask(Context context, String serverUrl, int appId, String appKey, String appname, String fraudId,
                               boolean canOpenLineApp, String merchantAppLaunchUri, TPDTaskListener listener,
                               TPDAPIHelper.TPDAPI api)
            throws JSONException {
        contextRef = new WeakReference<Context>(context);
        url = serverUrl;
        this.listener = listener;
        this.api = api;

        this.appKey = appKey;

        requestParams = NetworkHelper.buildDeviceInfo();
        requestParams.put("app_id", appId);
        requestParams.put("app_key", appKey);
        requestParams.put("app_name", appname);
        requestParams.put("platform_type", "3");
        requestParams.put("fraud_id", fraudId);
        requestParams.put("can_open_line_app", canOpenLineApp);
        requestParams.put("merchant_app_launch_uri", merchantAppLaunchUri);
    }


    public static void start(Context context, String serverUrl, int appId, String appKey, String appname, boolean canOpenLineApp,
                             String merchantAppLaunchUri, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        // 3.9.1 sends the RBA device id where 2.3.1 sent the fraud id.
        new GetLinePayPrimeTask(context, serverUrl, appId, appKey, appname, TPDSetup.getInstance(context).getRbaDeviceId(),
                canOpenLineApp, merchantAppLaunchUri, listener, api).startTask();
    }

    /**
     * AsyncTask runs each instance only once, and a second call on the same task throws
     * IllegalStateException. That is why start builds a new task for every request.
     */
    public void startTask() {
        //開始執行 task
        execute(requestParams);
    }


    @Override
    protected JSONObject doInBackground(JSONObject... requestJOArr) {

        StringBuilder sb = new StringBuilder("");

        // The placeholder respcode of Integer.MAX_VALUE is what comes back when anything fails
        // before the reply is parsed, such as a timeout, a failed pin or an unparsable body.
        // onPostExecute then reports ERROR_INTERNET_UNAVAILABLE.
        JSONObject responseJO = new JSONObject();
        HttpsURLConnection connection = null;
        try {
            //init 值
            responseJO.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
            // A null result makes getInt in onPostExecute throw, so the listener, if set, receives
            // ERROR_UNKNOWN.
            if (context == null) return null;

            URL url = new URL(this.url);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout); //設定連線Timeout
            connection.setReadTimeout(readTimeout); //設定讀取 Timeout
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            connection.setRequestProperty("origin", appKey);

            connection.setRequestMethod("POST");// 設定請求方式
            connection.setDoInput(true); // 是否獲得輸入流
            connection.setDoOutput(true);

            // Both steps run before getOutputStream opens the connection. A failed pin becomes an
            // SSLException, so nothing is written and the placeholder respcode is returned.
            TPNetworkHelper.updateSecurityProvider(context, connection);
            TPDResultDto pinning = TPNetworkHelper.validatePinning(context, connection);
            if (!pinning.isSuccess()) {
                throw new SSLException(pinning.getMessage());
            }

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("GetLinePayPrimeTask", "x-api-key=[ Not showing api key here.]");
            SDKLog.d("GetLinePayPrimeTask", "request url=" + this.url);
            SDKLog.d("GetLinePayPrimeTask", "request=[ Not showing request params here.]");
            wr.write(requestJOArr[0].toString());

            wr.flush();
            wr.close();

            // For an error status such as 404 or 500, getInputStream below throws IOException, so
            // the placeholder respcode is returned in place of this code.
            int responseCode = connection.getResponseCode();

            BufferedReader responseBuffer = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"));

            String str;
            while ((str = responseBuffer.readLine()) != null) {
                sb.append(str);
            }
            // Close responseBuffer reader
            responseBuffer.close();

            SDKLog.d("GetLinePayPrimeTask", "response=" + sb.toString());

            responseJO = new JSONObject(sb.toString());
            // Added after parsing, so it overrides any respcode key in the reply. Example: HTTP
            // 200 with {"status":7,"msg":"m"} yields {"status":7,"msg":"m","respcode":200}.
            responseJO.put("respcode", responseCode);

        } catch (Exception e) {

            SDKLog.e("GetLinePayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
        } finally {
            // Releases the connection and its streams on every path, the error paths included.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseJO;
    }

    @Override
    protected void onPostExecute(JSONObject resultJSONObject) {

        super.onPostExecute(resultJSONObject);
        int responseCode = Integer.MAX_VALUE;
        int status = Integer.MAX_VALUE;
        String msg = "NA";

        try {

            responseCode = resultJSONObject.getInt("respcode");

            // Checked only after respcode is read, so a null result still throws and reaches the
            // catch, which checks the listener again.
            if (listener == null) {
                return;
            }

            // Only HTTP 200 reaches the reply's status and msg. Any other code, the placeholder
            // included, becomes ERROR_INTERNET_UNAVAILABLE, and a missing status or msg throws
            // into ERROR_UNKNOWN.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                status = resultJSONObject.getInt("status");
                msg = resultJSONObject.getString("msg");

                if (status == TPDNetworkConstants.TPC_STATUS_SUCCESS) {

                    // The listener gets the whole reply, respcode included. If this callback
                    // throws, the catch below also calls onTaskFailed.
                    listener.onTaskSuccess(resultJSONObject, api);
                } else {

                    listener.onTaskFailed(status, msg, api);
                }

            } else {

                listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, api);
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskFailed(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN, api);
            }
        }
    }
}
