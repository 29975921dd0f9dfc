package tech.velreto.tpdirect.callback;

/**
 * Tells whether Samsung Pay is ready to pay; msg names the error when it is not.
 */
public interface TPDSamsungPayStatusListener {

    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
