package tech.velreto.tpdirect.callback;

/**
 * Called when a prime could not be obtained; status is a numeric code and reportMsg its text.
 */
public interface TPDGetPrimeFailureCallback {

    void onFailure(int status, String reportMsg);
}
