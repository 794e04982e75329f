package unnamed;

/**
 * Holds a key together with two values that were given for it.
 */
public final class KeyConflictInfo {

    public final Object key;

    public final Object oldVal;

    public final Object newVal;

    public KeyConflictInfo(Object key, Object oldVal, Object newVal) {
        this.key = key;
        this.oldVal = oldVal;
        this.newVal = newVal;
    }

    /**
     * Constructs a new {@link IllegalArgumentException} describing the key conflict.
     *
     * @return a new {@link IllegalArgumentException} describing the conflict
     */
    public IllegalArgumentException buildConflictException() {
        // Example message: "Multiple entries with same key: a=1 and a=2".
        return new IllegalArgumentException("Multiple entries with same key: " + this.key + "=" + this.oldVal + " and " + this.key + "=" + this.newVal);
    }
}
