package tech.velreto.tpdirect.api.atomepay;

import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;

/**
 * Sends the confirm; the reply reaches the dto's listener, TPDAtomePay, as HttpPostTask hands it on.
 */
public class AtomePayConfirmTask extends HttpPostTask {
    public AtomePayConfirmTask(HttpPostTaskDto dto) {
        super(dto);
    }
}
