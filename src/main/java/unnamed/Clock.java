/*
 * Supplies a nanosecond time reading, with milliseconds derived by truncating integer division.
 */
package unnamed;

public interface Clock {
    long nowNanos();

    public default long now() {
        return this.nowNanos() / 1000000;
    }
}
