/*
 * Sends one JSON POST described by an HttpPostTaskDto on an AsyncTask background thread and
 * reports the outcome to the dto's TPDTaskListener on the main thread. startTask executes the task
 * with the dto's request object. doInBackground builds a connection from the dto's url, timeouts
 * and headers, lets TPNetworkHelper update the security provider and check pinning, writes the
 * body and reads the reply. It encodes the outcome as a JSON object with result_code, message and,
 * for statuses in the success list, content. onPostExecute maps that object to onTaskSuccess or
 * onTaskFailed and then drops the dto.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDResponseStatus;
import tech.velreto.tpdirect.dto.TPDResultDto;
import tech.velreto.tpdirect.utils.SDKLog;

public class HttpPostTask extends AsyncTask<JSONObject, Void, JSONObject> {
    /**
     * Read by both the background step and the main-thread step, and set to null once
     * onPostExecute has run.
     */
    protected HttpPostTaskDto dto;

    public HttpPostTask(HttpPostTaskDto dto) {
        this.dto = dto;
    }



    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        // Every non-null return carries result_code and message. content is added only for a
        // server status listed in the success list.
        JSONObject ret = new JSONObject();
        try {
            Context context = dto.getWeakContext().get();
            // If the context has already been collected, the task yields null and sends no
            // request; onPostExecute reports that as UNKNOWN_ERROR.
            if (context == null) return null;

            HttpsURLConnection connection;
            BufferedReader reader = null;
            try {
                connection = createPostConnection();
                TPNetworkHelper.updateSecurityProvider(context, connection);

                // Pinning is checked before any body bytes are written. A failed check returns its
                // own result code and message without sending the request.
                TPDResultDto tpdResultDto = TPNetworkHelper.validatePinning(context, connection);
                if (!tpdResultDto.isSuccess()) {
                    ret.put("result_code", tpdResultDto.getResultCode());
                    ret.put("message", tpdResultDto.getMessage());
                    return ret;
                }

                // The writer is closed before the response is read, so the body is complete. It
                // encodes with the platform default charset, while the response is decoded as
                // UTF-8.
                try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream())) {
                    logRequest(context, params);

                    writer.write(params[0].toString());
                    writer.flush();
                }

                // getInputStream throws for codes of 400 and above, so such replies go to the
                // POST_SERVER_LOCAL_EXCEPTION branch. Only other non-200 codes reach
                // POST_SERVER_FAILED.
                int statusCode = connection.getResponseCode();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
                String resp = readAndLogResponse(reader);
                reader.close();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    try {
                        // The reply must be a JSON object with an integer status and a string msg,
                        // and these become result_code and message even when the status is a
                        // failure. Example: with a success list of [0], a reply status of 0 adds
                        // content holding the whole reply, while a status of 1 leaves content out.
                        JSONObject respJO = new JSONObject(resp);
                        int status = respJO.getInt("status");
                        String msg = respJO.getString("msg");
                        ret.put("result_code", status);
                        ret.put("message", msg);
                        if (dto.getSuccessStatus().contains(status)) {
                            ret.put("content", respJO);
                        }
                    } catch (Exception e) {
                        SDKLog.e(dto.getTag(), "parse data ,exception :" + Log.getStackTraceString(e));
                        ret.put("result_code", TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getStatus());
                        ret.put("message", TPDResponseStatus.SERVER_GET_WRONG_CONTENT.getMsg());
                    }
                } else {
                    ret.put("result_code", TPDResponseStatus.POST_SERVER_FAILED.getStatus());
                    ret.put("message", TPDResponseStatus.POST_SERVER_FAILED.getMsg(String.valueOf(statusCode)));
                }

            } catch (Exception e) {
                SDKLog.e(dto.getTag(), "connection ,exception :" + Log.getStackTraceString(e));
                ret.put("result_code", TPDResponseStatus.POST_SERVER_LOCAL_EXCEPTION.getStatus());
                ret.put("message", TPDResponseStatus.POST_SERVER_LOCAL_EXCEPTION.getMsg(e.getMessage()));

            } finally {
                // Closes the reader when an exception skipped the close above; closing a
                // BufferedReader that is already closed has no effect.
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {
            SDKLog.e(dto.getTag(), "doInBackground ,exception :" + Log.getStackTraceString(e));
            try {
                ret.put("result_code", TPDResponseStatus.UNKNOWN_ERROR.getStatus());
                ret.put("message", TPDResponseStatus.UNKNOWN_ERROR.getMsg());
            } catch (JSONException jsonException) {
                SDKLog.e(dto.getTag(), "doInBackground ,exception :" + Log.getStackTraceString(jsonException));
                return null;
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        TPDTaskListener listener = dto.getTpdTaskListener();
        try {
            if (result == null) {
                throw new JSONException("no result");
            }
            int resultCode = result.getInt("result_code");
            String message = result.getString("message");

            // A null success list treats every result code as success here.
            if(dto.getSuccessStatus()==null || dto.getSuccessStatus().contains(resultCode)){
                listener.onTaskSuccess(result.getJSONObject("content"), dto.getTpdApi());
            }else{
                listener.onTaskFailed(resultCode, message, dto.getTpdApi());
            }
        }catch (JSONException e){
            TPDResponseStatus status = TPDResponseStatus.UNKNOWN_ERROR;
            listener.onTaskFailed(status.getStatus(), status.getMsg(), dto.getTpdApi());
        } finally {
            // Clearing the dto releases the references to the listener, request and context holder
            // once the callback has run.
            dto = null;
        }
    }

    @NonNull
    private String readAndLogResponse(BufferedReader reader) throws IOException {
        StringBuilder responseTextSB = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            responseTextSB.append(line);
        }
        String resp = responseTextSB.toString();
        SDKLog.d(dto.getTag(), "response=" + resp);
        return resp;
    }

    /**
     * The url, and whether an app key is set, are always logged. The request body is logged only
     * when the dto allows it.
     */
    private void logRequest(Context context, JSONObject[] params) {
        // The app key is a secret, so only whether it is set gets logged
        String appKey = TPDSetup.getInstance(context).getAppKey();
        SDKLog.d(dto.getTag(), "x-api-key=" + (appKey == null ? "null" : "***"));
        SDKLog.d(dto.getTag(), "request url=" + dto.getUrl());

        if (dto.getIsCanLog()) {
            SDKLog.d(dto.getTag(), "request=" + params[0].toString());
        } else {
            SDKLog.d(dto.getTag(), "request=[ Not showing request params here for avoiding toString method.]");
        }

    }

    @NonNull
    private HttpsURLConnection createPostConnection() throws IOException {
        // The timeouts are unboxed from Integer, so the dto must carry both values. A missing one
        // throws NullPointerException, which doInBackground reports as a local exception.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(dto.getUrl()).openConnection();

        connection.setConnectTimeout(dto.getConnectTimeout());
        connection.setReadTimeout(dto.getReadTimeout());

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        // Extra headers are applied after the fixed ones, so a header with the same name replaces
        // Content-Type or Content-Language. The map must not be null.
        Map<String, String> headers = dto.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        return connection;
    }

    /**
     * AsyncTask requires this to be called on the main thread and at most once per instance.
     */
    public void startTask() {
        execute(dto.getRequestJO());
    }
}
