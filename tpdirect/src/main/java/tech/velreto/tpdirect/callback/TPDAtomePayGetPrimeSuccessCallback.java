package tech.velreto.tpdirect.callback;

/**
 * Called with the prime of the payment.
 */
public interface TPDAtomePayGetPrimeSuccessCallback {

    void onSuccess(String prime);
}
