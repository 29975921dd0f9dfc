/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package tech.velreto.tpdirect.exception;

public class TPDAtomePayException extends Exception {

    public TPDAtomePayException(String message) {
        super(message);
    }
}
