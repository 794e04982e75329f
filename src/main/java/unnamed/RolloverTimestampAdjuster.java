/*
 * Shifts media timestamps by an offset that is fixed on the first sample: offset = base - first
 * pts. Several long values act as sentinels. Long.MIN_VALUE + 1 means the time is unset, and it
 * passes straight through. Long.MAX_VALUE as the base means no shift, with an offset of 0.
 * Long.MAX_VALUE - 1 means the base comes from the value that the calling thread stored through
 * setFirstSampleTimestamp. The unwrap methods first turn 33-bit 90 kHz timestamps into continuous
 * microseconds.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import java.math.RoundingMode;

public final class RolloverTimestampAdjuster {
    public long baseTimestamp;
    /**
     * Holds a separate first-sample timestamp for each thread; it is read only when the base is
     * Long.MAX_VALUE - 1.
     */
    public final ThreadLocal threadTimestamp;
    public long timestampOffset;
    public long lastPts;

    public RolloverTimestampAdjuster(long baseTimestamp) {
        super();
        this.threadTimestamp = new ThreadLocal();
        this.reset(baseTimestamp);
    }

    /**
     * Only the first call after a reset fixes the offset. For example, with base 1000000 and a
     * first pts of 400000 the offset is 600000, so a later pts of 450000 returns 1050000.
     */
    public final synchronized long adjustTimestamp(long pts) {
        if (pts == -9223372036854775807L) {
            return -9223372036854775807L;
        } else {
            if (!this.hasOffset()) {
                long base = this.baseTimestamp;
                long resolvedBase = base;
                if (base == 9223372036854775806L) {
                    Long threadTs = (Long) this.threadTimestamp.get();
                    resolvedBase = threadTs;
                }

                this.timestampOffset = resolvedBase - pts;
                // Wakes the threads that are blocked in setFirstSampleTimestamp waiting for the
                // offset.
                this.notifyAll();
            }

            this.lastPts = pts;
            return pts + this.timestampOffset;
        }
    }

    // Picks the 33-bit PTS wrap closest to the last timestamp.
    public final synchronized long unwrapTimestampNearest(long pts) {
        // For example, if the last value is 8589934000 in 90 kHz units and pts is 100, wrapCount
        // is 1 because half a wrap (2^32) is added before dividing. The candidates are then
        // 8589934692 and 100, and the first one is picked because it lies 692 away.
        if (pts == -9223372036854775807L) {
            return -9223372036854775807L;
        } else {
            long lastPts90k;
            if (this.lastPts != -9223372036854775807L) {
                lastPts90k = Util.scaleLargeValue(this.lastPts, 90000L, 1000000L, RoundingMode.DOWN);
                long wrapCount = (4294967296L + lastPts90k) / 8589934592L;
                long sameWrap = wrapCount * 8589934592L + pts;
                long previousWrap = pts + (wrapCount - 1L) * 8589934592L;
                if (Math.abs(sameWrap - lastPts90k) > Math.abs(previousWrap - lastPts90k)) {
                    lastPts90k = previousWrap;
                } else {
                    lastPts90k = sameWrap;
                }

                pts = lastPts90k;
            }

            // The chosen 90 kHz value is scaled to microseconds, rounding down, before the offset
            // is applied.
            long ptsUs = Util.scaleLargeValue(pts, 1000000L, 90000L, RoundingMode.DOWN);
            return this.adjustTimestamp(ptsUs);
        }
    }

    // Picks the first 33-bit PTS wrap not before the last timestamp.
    public final synchronized long unwrapTimestampDown(long pts) {
        // For example, if the last value is 100 in 90 kHz units and pts is 50, the same-wrap
        // candidate 50 lies behind the last value, so 8589934642 is used.
        if (pts == -9223372036854775807L) {
            return -9223372036854775807L;
        } else {
            long lastPts90k;
            if (this.lastPts != -9223372036854775807L) {
                lastPts90k = Util.scaleLargeValue(this.lastPts, 90000L, 1000000L, RoundingMode.DOWN);
                long wrapCount = lastPts90k / 8589934592L;
                long sameWrap = 8589934592L * wrapCount + pts;
                long nextWrap = pts + (wrapCount + 1L) * 8589934592L;
                if (sameWrap >= lastPts90k) {
                    lastPts90k = sameWrap;
                } else {
                    lastPts90k = nextWrap;
                }

                pts = lastPts90k;
            }

            long ptsUs = Util.scaleLargeValue(pts, 1000000L, 90000L, RoundingMode.DOWN);
            return this.adjustTimestamp(ptsUs);
        }
    }

    /**
     * Returns the base timestamp itself, or the unset sentinel when the base is either the
     * no-shift sentinel or the per-thread sentinel.
     */
    public final synchronized long getLastTimestamp() {
        long timestamp;
        if (this.baseTimestamp != 9223372036854775807L && this.baseTimestamp != 9223372036854775806L) {
            timestamp = this.baseTimestamp;
        } else {
            timestamp = -9223372036854775807L;
        }

        return timestamp;
    }

    public final synchronized boolean hasOffset() {
        boolean hasOffset;
        if (this.timestampOffset != -9223372036854775807L) {
            hasOffset = true;
        } else {
            hasOffset = false;
        }

        return hasOffset;
    }

    public final synchronized void reset(long baseTimestamp) {
        this.baseTimestamp = baseTimestamp;
        // A base of Long.MAX_VALUE makes hasOffset true at once, so timestamps pass through
        // unchanged. Clearing lastPts makes the next unwrap take pts as it is.
        this.timestampOffset = baseTimestamp == 9223372036854775807L ? 0L : -9223372036854775807L;
        this.lastPts = -9223372036854775807L;
    }

    /**
     * Valid only in per-thread mode; checkState throws otherwise. The caller that passes true
     * stores its own timestamp for its thread, while the others wait until some thread's
     * adjustTimestamp fixes the offset. The loop repeats the check after each wake-up, and wait
     * releases the monitor so that the setter can get in.
     */
    public final synchronized void setFirstSampleTimestamp(long timestamp, boolean setTimestamp) throws InterruptedException {
        boolean sharedMode;
        if (this.baseTimestamp == 9223372036854775806L) {
            sharedMode = true;
        } else {
            sharedMode = false;
        }

        Assertions.checkState(sharedMode);
        if (!this.hasOffset()) {
            if (setTimestamp) {
                this.threadTimestamp.set(timestamp);
            } else {
                while (!this.hasOffset()) {
                    this.wait();
                }
            }
        }

    }
}
