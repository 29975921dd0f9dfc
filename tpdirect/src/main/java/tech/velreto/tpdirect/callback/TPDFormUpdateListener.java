package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.model.TPDStatus;

/**
 * Called each time the card form's status changes.
 */
public interface TPDFormUpdateListener {

    void onFormUpdated(TPDStatus status);
}
