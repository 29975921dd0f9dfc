/*
 * Receives an Atome Pay parse outcome: the parsed result, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDAtomePayResult;

public interface TPDAtomePayResultListener {

    void onParseSuccess(TPDAtomePayResult result);

    void onParseFail(int status, String msg);
}
