/*
 * Receives an Easy Wallet parse outcome: the parsed result, or a failure status and message.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDEasyWalletResult;

public interface TPDEasyWalletResultListener {

    void onParseSuccess(TPDEasyWalletResult result);

    void onParseFail(int status, String msg);
}
