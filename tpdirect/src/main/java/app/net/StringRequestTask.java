/*
 * Posts a string body over HTTPS in a single attempt on a background thread and reads the reply as
 * text. start passes the stored body to execute, and doInBackground opens the connection with the
 * given headers and TLS setup. Any exception, including an error status, makes the result null.
 * onPostExecute only calls the superclass method.
 */
package app.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class StringRequestTask extends AsyncTask<String, Void, String> {
    private List<Header> headers;
    private String url;
    private String body;

    private int connectTimeout = 4000;
    private int readTimeout = 1000 * 30;

    public StringRequestTask(List<Header> headers, String body, String url) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    private HttpsURLConnection openConnection(String url, String text) throws Exception {
        URL urlObject = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) urlObject.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        applyHeaders(conn, headers);
        // Must run before getOutputStream, which opens the connection.
        TlsHelper.enableTls(conn);
        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
        writer.write(text);
        writer.flush();
        writer.close();
        return conn;
    }

    private void applyHeaders(HttpsURLConnection conn, List<Header> headers) {
        for (Header h : headers) {
            conn.setRequestProperty(h.getName(), h.getValue());
        }
    }

    private String readResponse(HttpsURLConnection conn) throws Exception {
        // Only the normal input stream is read; for a status of 400 or above, getInputStream
        // throws, so doInBackground returns null rather than an error body.
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line = "";
        StringBuilder sb = new StringBuilder("");
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    public void start() {
        execute(body);
    }

    @Override
    protected String doInBackground(String... text) {
        String response = null;
        HttpsURLConnection conn = null;
        try {
            // text[0] is the body handed over by start; a null headers list or a malformed URL
            // also ends in the catch and gives null.
            conn = openConnection(url, text[0]);
            response = readResponse(conn);
        } catch (Exception ex) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
