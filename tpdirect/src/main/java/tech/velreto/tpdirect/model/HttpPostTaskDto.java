/*
 * Carries everything one HttpPostTask needs: a log tag, a weakly held context, the API identifier
 * passed back to the listener, the target URL and the JSON body. It also holds the server statuses
 * that count as success, extra headers, timeouts in milliseconds, the listener and a flag allowing
 * the body to be logged. Values are set on the nested Builder and copied by reference into the dto
 * by build. The dto has no setters and the Builder applies no checks, so unset fields stay null,
 * except isCanLog, which defaults to true.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

public class HttpPostTaskDto {
    private String tag;
    /**
     * Held weakly so that a pending task does not keep the context alive. HttpPostTask sends
     * nothing once the context has been collected.
     */
    private WeakReference<Context> weakContext;
    private TPDAPIHelper.TPDAPI tpdApi;
    private String url;
    private JSONObject requestJO;
    /**
     * Server status values that make the task return content and call onTaskSuccess. A null list
     * makes onPostExecute treat every code as success.
     */
    private List<Integer> successStatus;

    private Map<String, String> headers;

    /**
     * Milliseconds. Both values are unboxed when the connection is built, so both must be set.
     */
    private Integer connectTimeout;
    private Integer readTimeout;
    private TPDTaskListener tpdTaskListener;
    /**
     * When false, the request body is replaced by a placeholder in debug logs.
     */
    private Boolean isCanLog;

    /**
     * References are shared, not copied, so later changes to the list, map or JSON object passed
     * to the builder show through the dto.
     */
    private HttpPostTaskDto(Builder builder) {
        tag = builder.tag;
        weakContext = builder.weakContext;
        tpdApi = builder.tpdApi;
        url = builder.url;
        requestJO = builder.requestJO;
        successStatus = builder.successStatus;
        headers = builder.headers;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        tpdTaskListener = builder.tpdTaskListener;
        isCanLog = builder.isCanLog;
    }

    public String getTag() {
        return tag;
    }

    public WeakReference<Context> getWeakContext() {
        return weakContext;
    }

    public TPDAPIHelper.TPDAPI getTpdApi() {
        return tpdApi;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getRequestJO() {
        return requestJO;
    }

    public List<Integer> getSuccessStatus() {
        return successStatus;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public TPDTaskListener getTpdTaskListener() {
        return tpdTaskListener;
    }

    public Boolean getIsCanLog() {
        return isCanLog;
    }


    /**
     * Each setter stores its argument and returns the same builder for chaining. A builder can
     * build more than one dto, and those dtos share the same referenced objects.
     */
    public static class Builder {
        private String tag;
        private WeakReference<Context> weakContext;
        private TPDAPIHelper.TPDAPI tpdApi;
        private String url;
        private JSONObject requestJO;
        private List<Integer> successStatus  ;

        private Map<String, String> headers;

        private Integer connectTimeout;
        private Integer readTimeout;
        private TPDTaskListener tpdTaskListener;
        /**
         * Logging of the request body is allowed unless it is turned off.
         */
        private Boolean isCanLog = true;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder weakContext(WeakReference<Context> weakContext) {
            this.weakContext = weakContext;
            return this;
        }

        public Builder tpdApi(TPDAPIHelper.TPDAPI tpdApi) {
            this.tpdApi = tpdApi;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder requestJO(JSONObject requestJO) {
            this.requestJO = requestJO;
            return this;
        }

        public Builder successStatus(List<Integer> successStatus) {
            this.successStatus = successStatus;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder connectTimeout(Integer connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(Integer readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder tpdTaskListener(TPDTaskListener tpdTaskListener) {
            this.tpdTaskListener = tpdTaskListener;
            return this;
        }

        public Builder isCanLog(Boolean canLog) {
            isCanLog = canLog;
            return this;
        }

        public HttpPostTaskDto build() {
            return new HttpPostTaskDto(this);
        }

    }
}
