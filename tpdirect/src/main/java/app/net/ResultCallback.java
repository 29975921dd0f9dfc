/*
 * Receives a JsonRequestTask outcome: response JSON, or an error code and message.
 */
package app.net;

import org.json.JSONObject;

public interface ResultCallback {
    public void onSuccess(JSONObject result);
    public void onFailure(int errorCode, String errorMessage);
}
