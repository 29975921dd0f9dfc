/*
 * Chooses between two environments, Sandbox at ordinal 0 and Production at ordinal 1.
 */
package merchant;

public enum RbaEnvironment {
    Sandbox, Production
}
