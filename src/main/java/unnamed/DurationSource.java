/*
 * Returns a duration whose source depends on variant: 0 reads a Tracker's timeout with fallbacks,
 * 1 and 2 read the total and remaining fields of the Tracker's timing entry, and any other value
 * reads a Snapshot's duration. The source object must match the type its variant casts to, or the
 * call throws ClassCastException.
 */
package unnamed;

public final class DurationSource implements DurationProvider {
    public final int variant;
    public final Object source;

    public DurationSource(int variant, Object source) {
        this.variant = variant;
        this.source = source;
    }

    @Override
    public long getDuration() {
        int i = this.variant;
        Object obj = this.source;
        switch (i) {
            case 0:
                Tracker context = (Tracker) obj;
                long result = context.timeout.getDuration();
                // 16 marks an unspecified value: try the override, then the default
                if (result == 16L) {
                    // Example: timeout 16 with override 500 returns 500; an override that is
                    // missing or also 16 falls through to the default Timeout's millis.
                    TimeoutOverride override = (TimeoutOverride) Lookup.get(context, Keys.OVERRIDE);
                    if (override != null) {
                        result = override.value;
                        if (result != 16L) {
                            return result;
                        }
                    }
                    result = ((Timeout) Lookup.get(context, DefaultKeys.TIMEOUT)).millis;
                }
                return result;
            case 1:
                Tracker context1 = (Tracker) obj;
                TimeoutOverride override1 = (TimeoutOverride) Lookup.get(context1, Keys.OVERRIDE);
                Timing timing = (Timing) Lookup.get(context1, ViewKeys.TIMING);
                return timing.data.total;
            case 2:
                Tracker context3 = (Tracker) obj;
                TimeoutOverride override3 = (TimeoutOverride) Lookup.get(context3, Keys.OVERRIDE);
                Timing timing2 = (Timing) Lookup.get(context3, ViewKeys.TIMING);
                return timing2.data.remaining;
            // Covers every other variant, negative ones included.
            default:
                return ((Snapshot) obj).duration;
        }
    }
}
