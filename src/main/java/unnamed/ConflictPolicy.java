/*
 * Enum of three constants, SKIP, RENAME and OVERWRITE, with no behaviour.
 */
package unnamed;

public enum ConflictPolicy {
    SKIP,
    RENAME,
    OVERWRITE;

    ConflictPolicy() {
    }
}
