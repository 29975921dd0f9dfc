/*
 * Receives a JKO Pay parse outcome: the parsed result, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDJkoPayResult;

public interface TPDJkoPayResultListener {

    void onParseSuccess(TPDJkoPayResult result);

    void onParseFail(int status, String msg);
}
