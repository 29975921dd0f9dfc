/*
 * Sends one JSON object as an HTTPS POST on a background thread, retrying with a doubling delay,
 * and hands the outcome to a ResultCallback on the main thread. start calls execute,
 * doInBackground loops over openConnection and readResponse, and onPostExecute turns the resulting
 * JSON into onSuccess or onFailure. Every result carries a respcode key: the HTTP status, or
 * Integer.MAX_VALUE when no attempt produced a response. The task follows AsyncTask rules, so
 * start may run only once per instance.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import merchant.DeviceApi;

import org.json.JSONObject;

public class JsonRequestTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private Context context;
    private String url;
    private ResultCallback callback;
    private JSONObject requestJson;

    private List<Header> headers;
    /**
     * Replaced by the constructor argument; the loop makes exactly this many attempts, and zero or
     * less makes none.
     */
    private int maxRetries = 3;
    /**
     * Milliseconds to wait after the first failed attempt, doubled after each failure, so three
     * failed attempts sleep 100, 200 and 400 ms.
     */
    private int retryDelay = 100;
    private int connectTimeout = 4000;
    private int readTimeout = 1000 * 30;

    public JsonRequestTask(Context context, List<Header> headers, JSONObject requestJson,
                           String url, ResultCallback callback, int maxRetries) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.maxRetries = maxRetries;
        this.headers = headers;
        this.requestJson = requestJson;
        Log.d("requestJO",String.valueOf(requestJson));
    }

    private HttpsURLConnection openConnection(String url, JSONObject json) throws Exception {
        URL urlObject = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) urlObject.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Headers and the TLS factory must be set before getOutputStream, which opens the
        // connection; after that, request properties can no longer be set.
        applyHeaders(conn, headers);
        TlsHelper.enableTls(conn);
        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
        writer.write(json.toString());
        writer.flush();
        writer.close();
        return conn;
    }

    private void applyHeaders(HttpsURLConnection conn, List<Header> headers) {
        // A null list throws here, and inside doInBackground that counts as a failed attempt.
        for (Header h : headers) {
            conn.setRequestProperty(h.getName(), h.getValue());
        }
    }

    private String readResponse(HttpsURLConnection conn) {
        if (conn == null)
            return "";

        String text = "";
        try {
            InputStream inputStream = conn.getInputStream();
            text = readStream(inputStream);
        } catch (Exception ex) {
            // getInputStream throws for error statuses such as 404 or 500, so the body is read
            // from the error stream instead; if that also fails, the text stays empty.
            try {
                InputStream errorStream = conn.getErrorStream();
                text = readStream(errorStream);
            } catch (Exception ex1) {
            }
        }
        return text;
    }

    private String readStream(InputStream input) throws Exception {
        if (input == null)
            return "";

        BufferedReader br = new BufferedReader(new InputStreamReader(input, "utf-8"));
        String line = "";
        StringBuilder sb = new StringBuilder("");
        while ((line = br.readLine()) != null) {
            // Line breaks are dropped, so a multi-line body comes back as one line.
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    public void start() {
        execute(requestJson);
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {

        JSONObject errorJson = new JSONObject();
        try {
            // Returned when every attempt threw or the loop never ran; it has no message key, so
            // onPostExecute reports it as onFailure(0, "Unknown Error").
            errorJson.put("respcode", Integer.MAX_VALUE);

            int sleepTime = retryDelay;
            for (int i = 0; i < maxRetries; i++) {
                HttpsURLConnection conn = null;
                try {
                    // A failure while connecting, writing or parsing lands in the inner catch and
                    // moves on to the next attempt.
                    conn = openConnection(url, jsonObjects[0]);

                    int respCode = conn.getResponseCode();
                    if (respCode == HttpsURLConnection.HTTP_OK) {
                        JSONObject json = new JSONObject(readResponse(conn));
                        json.put("respcode", respCode);
                        // quota limits sent by the server as response headers. A header the
                        // server omits gives null, and putting null removes the key.
                        json.put("DDCA_QUOTA_MAX",conn.getHeaderField("qm"));
                        json.put("DDCA_QUOTA_PERIOD",conn.getHeaderField("qp"));
                        return json;
                    } else {
                        // retry unless this is the last attempt
                        if (i < maxRetries - 1)
                            throw new Exception();

                        // Reached only on the last attempt. For example, with maxRetries 3, 500
                        // responses on attempts one and two are retried and a 500 on attempt three
                        // is returned with its body. A non-JSON body makes this parse throw, and
                        // errorJson is returned instead.
                        JSONObject json = new JSONObject(readResponse(conn));
                        json.put("respcode", respCode);
                        return json;
                    }

                } catch (Exception ex) {
                    // If this sleep is interrupted, the outer catch reports the error and
                    // errorJson is returned.
                    Thread.sleep(sleepTime);
                    sleepTime *= 2;
                } finally {
                    // Runs on every exit, including the returns above, after the body has already
                    // been read.
                    if (conn != null)
                        conn.disconnect();
                }
            }
        } catch (Exception ex) {
            DeviceApi.reportError(context, ex);
        }
        return errorJson;
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        try {
            int respCode = result.getInt("respcode");
            if (callback == null)
                return;
            // A 200 counts as success only when the body's status is 1; a missing status or
            // message throws and becomes onFailure(0, "Unknown Error").
            if (respCode == HttpsURLConnection.HTTP_OK) {
                int status = result.getInt("status");
                String message = result.getString("message");
                if (status == 1)
                    callback.onSuccess(result);
                else
                    callback.onFailure(respCode, message);
            } else {
                // Non-200 bodies need a message key; otherwise the catch below reports code 0.
                String message = result.getString("message");
                callback.onFailure(respCode, message);
            }
        } catch (Exception ex) {
            callback.onFailure(0, "Unknown Error");
        }
    }

}
