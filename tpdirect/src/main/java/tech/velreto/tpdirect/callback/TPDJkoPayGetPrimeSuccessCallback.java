package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDJkoPayGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
