package tech.velreto.tpdirect.callback;

/**
 * Pay with Google Listener
 */
public interface TPDPayWithGoogleListener {
    /**
     * Callback when check Pay with Google is ready to pay or not.
     *
     * @param isReadyToPay   The check result of Pay with Google is ready or not
     * @param errorMsgOnNull Error message for hint. Default is null; otherwise, check is failed.
     */
    void onReadyToPayChecked(boolean isReadyToPay, String errorMsgOnNull);
}
