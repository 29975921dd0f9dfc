/*
 * Two server choices, Sandbox and Production, held as plain enum constants.
 */
package tech.velreto.tpdirect.api;

public enum TPDServerType {
    Sandbox, Production
}
