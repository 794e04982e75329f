/*
 * Immutable holder pairing an integer code with an untyped payload.
 */
package unnamed;

public final class TaggedValue {
    public final int code;
    public final Object payload;

    public TaggedValue(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
