/*
 * Exchanges a wallet pay token for a prime in the background and reports the outcome to a
 * TPDTaskListener. The constructor parses the caller's token JSON and copies selected nested and
 * top-level values to new top-level keys. It then nests the result under pay_token_data next to
 * the device info and app fields. start builds and runs a fresh task with TPDSetup's RBA device id
 * as fraud_id. doInBackground POSTs the body over HTTPS after a security-provider update and a
 * pinning check. onPostExecute picks the listener callback from the HTTP code and the reply's
 * status.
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

public class GetSamsungPayPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {


    private JSONObject requestParams;

    /**
     * Weak so the task does not pin the Context. If it has been collected before doInBackground
     * runs, the task returns null without sending anything.
     */
    private WeakReference<Context> contextRef;
    private String url;

    /**
     * Sent as app_key in the body and as the origin header; the x-api-key header uses TPDSetup's
     * stored key instead.
     */
    private String appKey;

    private int connectTimeout = 4000;//單位milliseconds data default 4秒Timeout
    private int readTimeout = 30000;//單位milliseconds data default 30秒Timeout
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;

    /**
     * Constructor of GetSamsungPayPrimeTask
     *
     * @throws JSONException
     */
    public GetSamsungPayPrimeTask(Context context, String serverUrl, int appId, String appKey, String appname,
                                  String payTokenData, String samsungMerchantId, String fraudId,
                                  TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        contextRef = new WeakReference<Context>(context);
        url = serverUrl;
        this.listener = listener;
        this.api = api;

        this.appKey = appKey;

        requestParams = NetworkHelper.buildDeviceInfo();
        requestParams.put("app_id", appId);
        requestParams.put("app_key", appKey);
        requestParams.put("app_name", appname);
        requestParams.put("samsung_merchant_id", samsungMerchantId);

        // payTokenData must be a JSON object with a 3DS object holding data, type and version,
        // plus top-level payment_card_brand and payment_last4_fpan. If any of these is missing or
        // the string is not JSON, a JSONException is thrown and the task is never started.
        JSONObject jsonPayTokenData = new JSONObject(payTokenData);
        String data = jsonPayTokenData.getJSONObject("3DS").getString("data");
        String type = jsonPayTokenData.getJSONObject("3DS").getString("type");
        String version = jsonPayTokenData.getJSONObject("3DS").getString("version");
        String cardBrand = jsonPayTokenData.getString("payment_card_brand");
        String cardLastFour = jsonPayTokenData.getString("payment_last4_fpan");
        // The copied values are added next to the originals, which stay in place. Example:
        // {"3DS":{"data":"D","type":"T","version":"V"},"payment_card_brand":"B","payment_last4_fpan":"1234"}
        // also gains "data":"D", "type":"T", "version":"V", "card_brand":"B" and
        // "card_last_four":"1234".
        jsonPayTokenData.put("data", data);
        jsonPayTokenData.put("type", type);
        jsonPayTokenData.put("version", version);
        jsonPayTokenData.put("card_brand", cardBrand);
        jsonPayTokenData.put("card_last_four", cardLastFour);

        // Nested as a JSON object, not as a string.
        requestParams.put("pay_token_data", jsonPayTokenData);
        requestParams.put("platform_type", 1);
        requestParams.put("fraud_id", fraudId);
    }


    /**
     * Construction, token parsing included, happens on the caller's thread before execute, so a
     * malformed token surfaces right away as JSONException.
     */
    public static void start(Context context, String serverUrl, int appId, String appKey, String appname, String payTokenData,
                             String samsungMerchantId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api) throws JSONException {
        // 3.9.1 sends the RBA device id where 2.3.1 sent the fraud id.
        new GetSamsungPayPrimeTask(context, serverUrl, appId, appKey, appname, payTokenData, samsungMerchantId,
                TPDSetup.getInstance(context).getRbaDeviceId(), listener, api).startTask();
    }

    /**
     * AsyncTask allows one execute per instance, so a repeat request needs a new task.
     */
    public void startTask() {
        //開始執行 task
        execute(requestParams);
    }


    @Override
    protected JSONObject doInBackground(JSONObject... requestJOArr) {

        StringBuilder sb = new StringBuilder("");

        // Integer.MAX_VALUE marks a failed exchange: it survives timeouts, a failed pin, error
        // statuses and unparsable bodies, and onPostExecute turns it into
        // ERROR_INTERNET_UNAVAILABLE.
        JSONObject responseJO = new JSONObject();
        HttpsURLConnection connection = null;
        try {
            //init 值
            responseJO.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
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

            // These run before getOutputStream opens the connection. A rejected pin becomes an
            // SSLException, so the token is never written.
            TPNetworkHelper.updateSecurityProvider(context, connection);
            TPDResultDto pinning = TPNetworkHelper.validatePinning(context, connection);
            if (!pinning.isSuccess()) {
                throw new SSLException(pinning.getMessage());
            }

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("GetSamsungPayPrimeTask", "x-api-key=[ Not showing api key here.]");
            SDKLog.d("GetSamsungPayPrimeTask", "request url=" + this.url);
            SDKLog.d("GetSamsungPayPrimeTask", "request=[ Not showing request params here.]");
            wr.write(requestJOArr[0].toString());

            wr.flush();
            wr.close();

            // An error status such as 500 makes getInputStream throw IOException, so this code is
            // replaced by the placeholder.
            int responseCode = connection.getResponseCode();

            BufferedReader responseBuffer = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"));

            String str;
            while ((str = responseBuffer.readLine()) != null) {
                sb.append(str);
            }
            // Close responseBuffer reader
            responseBuffer.close();


            SDKLog.d("GetSamsungPayPrimeTask", "response=" + sb.toString());

            responseJO = new JSONObject(sb.toString());
            // Put after parsing, so it overrides any respcode key the server returned.
            responseJO.put("respcode", responseCode);

        } catch (Exception e) {

            SDKLog.e("GetSamsungPayPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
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

            // A null result, from a collected Context, throws here and is reported as
            // ERROR_UNKNOWN.
            responseCode = resultJSONObject.getInt("respcode");

            if (listener == null) {
                return;
            }

            // Only HTTP 200 reaches the reply's status; a status equal to TPC_STATUS_SUCCESS goes
            // to onTaskSuccess, and any other status is passed on with its msg.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                status = resultJSONObject.getInt("status");
                msg = resultJSONObject.getString("msg");

                if (status == TPDNetworkConstants.TPC_STATUS_SUCCESS) {

                    // If this callback throws, the catch below also calls onTaskFailed.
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
