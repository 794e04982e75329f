/*
 * Four initialization states; ordinal and compareTo follow declaration order, Init first.
 */
package unnamed;

public enum InitState {
    Init,
    Creating,
    Success,
    Failure;
}
