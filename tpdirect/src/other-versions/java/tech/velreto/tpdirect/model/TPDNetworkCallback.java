/*
 * Callback pair for a network result: a result map, or a status and message.
 */
package tech.velreto.tpdirect.model;

import java.util.HashMap;

public interface TPDNetworkCallback {
    void onSuccess(HashMap<String, Object> result);
    void onFailure(int status, String msg);
}
