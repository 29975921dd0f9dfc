package tech.velreto.tpdirect.callback;

/**
 * Called with the CCV prime.
 */
public interface TPDCcvGetPrimeSuccessCallback {

    void onSuccess(String ccvPrime);
}
