/*
 * Enum of two constants, SUPERTYPE and COMMON, with no behaviour.
 */
package unnamed;

public enum TypeScope {
    SUPERTYPE,
    COMMON;

    TypeScope() {
    }
}
