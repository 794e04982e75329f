/*
 * Wraps a single long; two instances are equal exactly when their longs match, and the hash and
 * text both come from that long.
 */
package unnamed;

public final class StreamUseHint {
    public final long value;

    public StreamUseHint(long value) {
        this.value = value;
    }

    /**
     * Applies the same test as equals directly to raw longs, without creating instances.
     */
    public static final boolean isSameValue(long a, long b) {
        return a == b;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof StreamUseHint)) {
            return false;
        }
        return value == ((StreamUseHint) other).value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public final String toString() {
        return "StreamUseHint(value=" + value + ")";
    }
}
