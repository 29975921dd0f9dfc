package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDCardInfo;

/**
 * Use this Callback to get CardToken if success.
 */
public interface TPDCardTokenSuccessCallback {

    /**
     * Called when getCardToken() is succeed.
     *
     * @param cardToken        : Card Token which got from getCardToken() from the server.
     * @param cardInfo         Properties of card after getCardToken()
     * @param cardMaskedNumber the masked card number
     */
    void onSuccess(String cardToken, TPDCardInfo cardInfo, String cardMaskedNumber);
}
