/*
 * Receives a prime task's outcome: the parsed reply on success, or a status code and message.
 */
package tech.velreto.tpdirect.model;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

public interface TPDTaskListener {

    public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI api);
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api);
}
