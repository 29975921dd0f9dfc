/*
 * Receives either a parsed LINE Pay result or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDLinePayResult;

public interface TPDLinePayResultListener {

    void onParseSuccess(TPDLinePayResult linePayResult);
    void onParseFail(int status, String message);
}
