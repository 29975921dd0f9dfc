package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.model.TPDCcvStatus;

/**
 * Called each time the CCV form's status changes.
 */
public interface TPDCcvFormUpdateListener {

    void onFormUpdated(TPDCcvStatus status);
}
