package unnamed;

/**
 * Holds a 100-millisecond default timeout, converted once at class initialisation.
 */
public abstract class TimeoutDefaults {
    public static final long DEFAULT_TIMEOUT;

    static {
        int unused = DurationSupport.flags;
        DEFAULT_TIMEOUT = DurationConverter.of(100, TimeUnitKind.MILLISECONDS);
    }
}
