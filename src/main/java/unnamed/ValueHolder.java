/*
 * Immutable holder for a single Payload reference, stored without a null check.
 */
package unnamed;

public final class ValueHolder {
    public final Payload value;

    public ValueHolder(Payload value) {
        this.value = value;
    }
}
