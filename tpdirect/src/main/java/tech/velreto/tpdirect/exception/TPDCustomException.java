/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package tech.velreto.tpdirect.exception;

public class TPDCustomException extends Exception {

    public TPDCustomException(String message) {
        super(message);
    }
}
