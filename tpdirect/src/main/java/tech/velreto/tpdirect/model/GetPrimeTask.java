/*
 * Sends card details to the server in the background to obtain a prime, then reports the outcome
 * to a TPDTaskListener. The constructor keeps the caller's StringBuffers for card number, expiry
 * parts and CCV, and builds a combined expiry buffer. It places those buffers straight into the
 * request JSON next to the device and app fields. doInBackground POSTs that JSON over HTTPS after
 * a security-provider update and a pinning check. It wipes the card buffers in place once the
 * reply has been read, and again in its exception handler. onPostExecute maps the HTTP code and
 * the reply's status to onTaskSuccess or onTaskFailed on the main thread.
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
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.constant.TPDNetworkConstants;
import tech.velreto.tpdirect.dto.TPDResultDto;
import tech.velreto.tpdirect.utils.SDKLog;

public class GetPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private JSONObject requestParams;

    private WeakReference<Context> contextRef;
    private String url;

    private final String appKey;
    /**
     * Card data lives in StringBuffers so clearSensitiveData can overwrite it in place. These are
     * the caller's own objects, so the caller's buffers end up emptied as well.
     */
    private StringBuffer cardNumber;
    /**
     * Its own buffer, built from copies of the year and month text, so it has to be wiped
     * separately.
     */
    private StringBuffer expiryDate;
    private StringBuffer dueYear;
    private StringBuffer dueMonth;
    private StringBuffer ccv;

    private int connectTimeout = 4000;//單位milliseconds data default 4秒Timeout
    private int readTimeout = 30000;//單位milliseconds data default 30秒Timeout
    private TPDTaskListener listener;
    private TPDAPIHelper.TPDAPI api;


    /**
     * cardNumber, dueYear and dueMonth must be non-null, because clearSensitiveData calls delete
     * on them without a check. ccv may be null or empty.
     */
    public GetPrimeTask(Context context, String serverUrl, int appId, String appKey, String appname, String identifier, StringBuffer cardNumber,
                        StringBuffer dueYear, StringBuffer dueMonth, StringBuffer ccv, String fraudId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api)
            throws JSONException {
        contextRef = new WeakReference<Context>(context);
        url = serverUrl;
        this.listener = listener;
        this.api = api;

        this.appKey = appKey;

        this.cardNumber = cardNumber;
        this.dueYear = dueYear;
        this.dueMonth = dueMonth;
        // Prefixes a four-digit year. For example, dueYear "27" and dueMonth "05" give "202705".
        this.expiryDate = new StringBuffer().append("20").append(dueYear).append(dueMonth);
        this.ccv = ccv;

        requestParams = NetworkHelper.buildDeviceInfo();
        requestParams.put("appid", appId);
        requestParams.put("appkey", appKey);
        requestParams.put("appname", appname);
        requestParams.put("identifier", identifier);
        requestParams.put("devicetype", TPDConstants.DEVICE_TYPE_ANDROID);
        requestParams.put("sdkversion", 26); //版本
        requestParams.put("osversion", "Android " + Build.VERSION.RELEASE);
        requestParams.put("devicemodel", Build.MODEL);
        requestParams.put("geoloc", "UNKNOWN");
        // put stores the StringBuffer itself rather than its current text, so the card number is
        // read only when the body is serialized in doInBackground. Wiping the buffers before that
        // write would send empty card fields.
        requestParams.put("cardnumber", cardNumber);
        requestParams.put("cardduedate", expiryDate);
        requestParams.put("fraudid", fraudId);

        //ccv有長度的狀況下才加入ccv
        if (ccv != null && ccv.length() > 0) {
            requestParams.put("cardccv", ccv);
        }
    }

    public static void start(Context context, String serverUrl, int appId, String appKey, String appname, String identifier, StringBuffer cardNumber,
                             StringBuffer dueYear, StringBuffer dueMonth, StringBuffer ccv, String rbaDeviceId, TPDTaskListener listener, TPDAPIHelper.TPDAPI api)
            throws JSONException {
        // 3.9.1 sends the RBA device id where 2.3.1 sent the fraud id.
        new GetPrimeTask(context, serverUrl, appId, appKey, appname, identifier, cardNumber, dueYear, dueMonth, ccv, rbaDeviceId, listener, api).startTask();
    }

    /**
     * One execution per instance; AsyncTask throws IllegalStateException on a second execute of
     * the same task.
     */
    public void startTask() {
        //開始執行 task
        execute(requestParams);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... requestJOArr) {

        StringBuilder sb = new StringBuilder("");

        // The placeholder respcode Integer.MAX_VALUE is returned when the exchange fails before a
        // reply is parsed, and onPostExecute reports it as ERROR_INTERNET_UNAVAILABLE.
        JSONObject responseJO = new JSONObject();
        HttpsURLConnection connection = null;
        try {
            //init 值
            responseJO.put("respcode", Integer.MAX_VALUE);
            Context context = contextRef.get();
            // With the Context gone nothing is sent; the null result makes onPostExecute throw and
            // report ERROR_UNKNOWN to a non-null listener.
            if (context == null) return null;

            URL url = new URL(this.url);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout); //設定連線Timeout
            connection.setReadTimeout(readTimeout); //設定讀取 Timeout
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getAppKey());
            connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
            // origin carries the key given to this task, while x-api-key above comes from
            // TPDSetup.
            connection.setRequestProperty("origin", appKey);

            connection.setRequestMethod("POST");// 設定請求方式
            connection.setDoInput(true); // 是否獲得輸入流
            connection.setDoOutput(true);

            // Both run before getOutputStream connects. A pinning failure is raised as
            // SSLException, so no card data is written and the catch wipes the buffers.
            TPNetworkHelper.updateSecurityProvider(context, connection);
            TPDResultDto pinning = TPNetworkHelper.validatePinning(context, connection);
            if (!pinning.isSuccess()) {
                throw new SSLException(pinning.getMessage());
            }

            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

            SDKLog.d("GetPrimeTask", "x-api-key=[ Not showing api key here.]");
            SDKLog.d("GetPrimeTask", "request url=" + this.url);
            SDKLog.d("GetPrimeTask", "request=[ Not showing request params here for avoiding toString method.]");
            // This serialization is where the card buffers' text is actually read, so it must come
            // before clearSensitiveData.
            wr.write(requestJOArr[0].toString());

            wr.flush();
            wr.close();

            // For 4xx and 5xx statuses, getInputStream below throws IOException, so the catch
            // wipes the buffers and the placeholder respcode is returned.
            int responseCode = connection.getResponseCode();


            BufferedReader responseBuffer = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"));

            String str;
            while ((str = responseBuffer.readLine()) != null) {
                sb.append(str);
            }
            // Close responseBuffer reader
            responseBuffer.close();

            // The wipe happens before the reply is logged and parsed, so a parse failure below
            // still leaves the buffers cleared. The catch clears them a second time, which does
            // nothing on already-empty buffers.
            clearSensitiveData();

            SDKLog.d("GetPrimeTask", "response=" + sb.toString());

            responseJO = new JSONObject(sb.toString());
            responseJO.put("respcode", responseCode);

        } catch (Exception e) {
            // Covers failures that happen before the wipe above is reached, such as a timeout, a
            // failed pin or an error status.
            clearSensitiveData();

            SDKLog.e("GetPrimeTask", "Exception occurred in doInBackground ,exception :" + Log.getStackTraceString(e));
        } finally {
            // Releases the connection and its streams on every path, the error paths included.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseJO;
    }

    private void clearSensitiveData() {
        // delete(0, length()) empties the buffer in place, so every holder of the same
        // StringBuffer sees it cleared.
        cardNumber.delete(0, cardNumber.length());
        dueYear.delete(0, dueYear.length());
        dueMonth.delete(0, dueMonth.length());
        expiryDate.delete(0, expiryDate.length());
        // Only ccv is null-checked, because the constructor treats it as optional.
        if (ccv != null) {
            ccv.delete(0, ccv.length());
        }
    }

    @Override
    protected void onPostExecute(JSONObject resultJSONObject) {

        super.onPostExecute(resultJSONObject);
        int responseCode = Integer.MAX_VALUE;
        int status = Integer.MAX_VALUE;
        String msg = "NA";

        try {

            responseCode = resultJSONObject.getInt("respcode");

            if (listener == null) {
                return;
            }

            // Only HTTP 200 reaches the reply's status. Other codes, including the placeholder,
            // become ERROR_INTERNET_UNAVAILABLE, and a missing status or msg becomes ERROR_UNKNOWN
            // through the catch.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                status = resultJSONObject.getInt("status");
                msg = resultJSONObject.getString("msg");

                if (status == TPDNetworkConstants.TPC_STATUS_SUCCESS) {

                    // The whole reply, respcode included, is passed on. If this callback throws,
                    // the catch also calls onTaskFailed.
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
