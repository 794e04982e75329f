/*
 * Seek map wrapper that asks seekMap for the points around a time and returns both with timing.b
 * added to their second value, keeping the first unchanged.
 */
package unnamed;

public final class TimeShiftedSeekMap extends dj4 {
    public final hm1 timing;
    public final lfa seekMap;

    public TimeShiftedSeekMap(hm1 timing, lfa wrapped, lfa seekMap) {
        super(wrapped);
        this.timing = timing;
        this.seekMap = seekMap;
    }

    // Shifts the position of both seek points by the same offset.
    @Override
    public final kfa d(long timeUs) {
        kfa seekPoints = this.seekMap.d(timeUs);
        nfa seekPoint1 = seekPoints.a;
        // The offset is read on every call; with an offset of 1000, a point (a, 5000) becomes (a,
        // 6000).
        long offset = this.timing.b;
        nfa seekPoint2 = seekPoints.b;
        return new kfa(new nfa(seekPoint1.a, seekPoint1.b + offset), new nfa(seekPoint2.a, seekPoint2.b + offset));
    }
}
