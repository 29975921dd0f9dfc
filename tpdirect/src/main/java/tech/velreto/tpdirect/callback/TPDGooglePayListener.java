package tech.velreto.tpdirect.callback;

/**
 * Tells whether Google Pay is ready to pay; msg says why when it is not.
 */
public interface TPDGooglePayListener {

    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
