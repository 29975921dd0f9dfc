package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDPlusPayGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
