package unnamed;

/**
 * Wraps an int as a key; equality and hash code depend only on value, so equal ints give equal
 * keys.
 */
public final class IntKey {
    public final int value;

    @Override
    public final boolean equals(Object other) {
        return (other instanceof IntKey) && ((IntKey) other).value == this.value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    public IntKey(int value) {
        this.value = value;
    }
}
