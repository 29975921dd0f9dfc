/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package tech.velreto.tpdirect.exception;

public class TPDJkoPayException extends Exception {

    public TPDJkoPayException(String message) {
        super(message);
    }
}
