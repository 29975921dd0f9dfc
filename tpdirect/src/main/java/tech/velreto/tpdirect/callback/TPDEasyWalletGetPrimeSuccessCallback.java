package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDEasyWalletGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
