/*
 * Three values: Yes, No, and NotInitialized, which is distinct from both.
 */
package unnamed;

public enum TriState {
    Yes,
    No,
    NotInitialized
}
