/*
 * Sends a diagnostic report to the server in the background and only logs how it went. The
 * constructor builds the report JSON at once, nesting the caller's status and msg under response
 * and package, device, OS and key details under user_info. startTask hands that object to
 * doInBackground, which POSTs it over HTTPS on a connection set up by
 * NetworkHelper.applyTlsSocketFactory. onPostExecute reads the HTTP code and the reply's status
 * and writes a debug log line; no caller is notified of the result.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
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
import tech.velreto.tpdirect.utils.SDKLog;

public class LogTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private JSONObject requestParams;

    private WeakReference<Context> contextRef;
    private String url;

    private String appKey;

    private int connectTimeout = 4000;//單位milliseconds data default 4秒Timeout
    private int readTimeout = 30000;//單位milliseconds data default 30秒Timeout

    private TPDAPIHelper.TPDAPI api;

    /**
     * context must be non-null here, since getPackageName is called on it directly; after
     * construction only the weak reference is kept.
     */
    public LogTask(Context context, String serverUrl, int appId, String appKey, String name, String type,
                   String getPrimeType, int status, String msg, String androidMerchantId, String androidPublicKey,
                   String c1, TPDAPIHelper.TPDAPI api) throws Exception {

        contextRef = new WeakReference<Context>(context);
        url = serverUrl;
        this.api = api;

        this.appKey = appKey;

        requestParams = new JSONObject();
        requestParams.put("name", name);
        requestParams.put("type", type);
        requestParams.put("app_id", appId);
        requestParams.put("app_key", appKey);
        // Only TPDServerType.Sandbox maps to "sandbox"; every other server type is reported as
        // "production".
        requestParams.put("server_type", TPDSetup.getServerType().equals(TPDServerType.Sandbox) ? "sandbox" : "production"); //sandbox /production
        requestParams.put("sdk_version", "2.3.1"); //版本
        requestParams.put("platform_type", "android");
        requestParams.put("get_prime_type", getPrimeType);
        requestParams.put("c1", c1);


        // Example: status 5 and msg "x" are sent as "response":{"status":5,"msg":"x"}.
        JSONObject responseParams = new JSONObject();
        responseParams.put("status", status);
        responseParams.put("msg", msg);


        JSONObject userInfo = new JSONObject();
        userInfo.put("package_name", context.getPackageName());
        userInfo.put("device", Build.DEVICE);
        userInfo.put("os_version", "Android " + Build.VERSION.RELEASE);
        userInfo.put("android_merchant_id", androidMerchantId);
        userInfo.put("android_pub_key", androidPublicKey);

        requestParams.put("response", responseParams);
        requestParams.put("user_info", userInfo);
    }

    /**
     * AsyncTask executes an instance only once; a second call throws IllegalStateException.
     */
    public void startTask() {
        //開始執行 task
        execute(requestParams);
    }


    @Override
    protected JSONObject doInBackground(JSONObject... requestJOArr) {

        StringBuilder sb = new StringBuilder("");

        // The placeholder respcode Integer.MAX_VALUE is returned on any failure before the reply
        // is parsed, which onPostExecute logs as Internet Unavailable.
        JSONObject responseJO = new JSONObject();
        HttpsURLConnection connection = null;
        try {
            //init 值
            responseJO.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
            // A collected Context sends nothing; the null result throws in onPostExecute and is
            // only logged.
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

            // Must be applied before getOutputStream, which opens the connection.
            NetworkHelper.applyTlsSocketFactory(context, connection);

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("LogTask", "x-api-key=" + "[ Not showing api key here.]");
            SDKLog.d("LogTask", "request url=" + this.url);
            SDKLog.d("LogTask", "request=" + "[ Not showing request params here.]");
            wr.write(requestJOArr[0].toString());

            wr.flush();
            wr.close();

            // For error statuses, getInputStream below throws IOException, so the placeholder
            // respcode is returned instead.
            int responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();

            BufferedReader responseBuffer = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"));

            String result = "";
            String str;
            while ((str = responseBuffer.readLine()) != null) {
                sb.append(str);
            }
            // Close responseBuffer reader
            responseBuffer.close();

            SDKLog.d("LogTask", "response = " + sb.toString());


            // Added after parsing, replacing any respcode key in the reply.
            responseJO = new JSONObject(sb.toString());
            responseJO.put("respcode", responseCode);

        } catch (Exception e) {

            SDKLog.e("LogTask", "Exception occurred in doInBackground " + "," + "exception :" + Log.getStackTraceString(e));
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
        String cardIdentifier = "NA";

        try {

            responseCode = resultJSONObject.getInt("respcode");

            // Only HTTP 200 reaches the reply's status; status 0 is logged as success, any other
            // value with its msg.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                status = resultJSONObject.getInt("status");
                msg = resultJSONObject.getString("msg");

                if (status == 0) {

                    SDKLog.d("LogTask", "send report success.");
                } else {

                    SDKLog.d("LogTask", "send report failed, status = " + status + ", msg = " + msg);
                }

            } else {

                SDKLog.d("LogTask", "send report failed duet to  :" + "Internet Unavailable");
            }

        } catch (Exception e) {
            // Null results and missing status or msg fields end here and are only logged.
            SDKLog.e("LogTask", "exception occurred while sendReport , e :" + Log.getStackTraceString(e));
        }
    }
}
