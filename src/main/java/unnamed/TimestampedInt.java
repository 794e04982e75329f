/*
 * Immutable pair of a long timestamp and an int value, both set once.
 */
package unnamed;

public final class TimestampedInt {
   public final long timestamp;
   public final int value;

   public TimestampedInt(long timestamp, int value) {
      this.timestamp = timestamp;
      this.value = value;
   }
}
