package unnamed;

public enum ConflictPolicy {
    SKIP,
    RENAME,
    OVERWRITE;

    /**
     * Shared by all constants and created once, with argument 20.
     */
    public static final BoundedCache cache = new BoundedCache(20);

    ConflictPolicy() {
    }
}
