package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDPiWalletGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
