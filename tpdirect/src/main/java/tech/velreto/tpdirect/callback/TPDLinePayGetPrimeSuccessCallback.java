package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDLinePayGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
