/*
 * Immutable description of a list of periods m, each with a start position b, plus an overall
 * duration b and other fields copied through unchanged. a returns a reduced copy that keeps only
 * selected representations. c derives a period's length from the next period's start, or from the
 * overall duration for the last one.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class eg2 implements y74 {
    public final long a;
    public final long b;
    public final long c;
    public final boolean d;
    public final long e;
    public final long f;
    public final long g;
    public final long h;
    public final nv8 l;
    public final bp2 i;
    public final Uri k;
    public final k47 j;
    public final List m;

    public eg2(long a, long b, long c, boolean d, long e, long f, long g, long h, nv8 l, bp2 i, k47 j, Uri k, ArrayList m) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.l = l;
        this.i = i;
        this.k = k;
        this.j = j;
        this.m = m;
    }

    /**
     * Keys name (period, adaptation set, representation) indexes and are sorted so that each
     * period's and each set's keys are adjacent. A period with no key is dropped, and its length
     * is added to offset. A duplicate key copies the same representation twice.
     */
    @Override
    public final Object a(List mutation) {
        long duration;
        LinkedList keys = new LinkedList(mutation);
        Collections.sort(keys);
        // The (-1,-1,-1) sentinel matches no period index, so peek and poll never run out inside
        // the loops and the inner do-while always stops.
        keys.add(new q6b(-1, -1, -1));
        ArrayList copyPeriods = new ArrayList();
        long offset = 0;
        for (int i = 0; i < this.m.size(); i++) {
            if (((q6b) keys.peek()).a == i) {
                ah8 src = b(i);
                List adaptationSets = src.c;
                ArrayList copyAdaptationSets = new ArrayList();
                q6b rawKey = (q6b) keys.poll();
                int key = rawKey.a;
                while (true) {
                    int adaptationSetIndex = rawKey.b;
                    w9 adaptationSet = (w9) adaptationSets.get(adaptationSetIndex);
                    List representations = adaptationSet.c;
                    ArrayList copyRepresentations = new ArrayList();
                    do {
                        copyRepresentations.add((hr9) representations.get(rawKey.c));
                        rawKey = (q6b) keys.poll();
                    } while (rawKey.a == key && rawKey.b == adaptationSetIndex);
                    copyAdaptationSets.add(new w9(adaptationSet.a, adaptationSet.b, copyRepresentations, adaptationSet.d, adaptationSet.e, adaptationSet.f));
                    if (rawKey.a != key) {
                        break;
                    }
                }
                // The first key of the next period was already taken, so it goes back to the front
                // for the outer loop.
                keys.addFirst(rawKey);
                // Example: starts 0, 10 and 25 with duration 40, keeping only period 2. Periods 0
                // and 1 add 10 + 15 to offset, so the kept period starts at 25 - 25 = 0 and the
                // new duration is 40 - 25 = 15.
                copyPeriods.add(new ah8(src.a, src.b - offset, copyAdaptationSets, src.d));
            } else {
                long periodDuration = c(i);
                if (periodDuration != -9223372036854775807L) {
                    offset += periodDuration;
                }
            }
        }
        if (this.b != -9223372036854775807L) {
            duration = this.b - offset;
        } else {
            duration = -9223372036854775807L;
        }
        return new eg2(this.a, duration, this.c, this.d, this.e, this.f, this.g, this.h, this.l, this.i, this.j, this.k, copyPeriods);
    }

    public final ah8 b(int index) {
        return (ah8) this.m.get(index);
    }

    /**
     * A length is the next start minus this start. For the last period it is the overall duration
     * minus its start, or the -9223372036854775807 sentinel when the duration is unset.
     */
    public final long c(int index) {
        long duration;
        if (index == this.m.size() - 1) {
            duration = this.b;
            if (duration == -9223372036854775807L) {
                return -9223372036854775807L;
            }
            return duration - ((ah8) this.m.get(index)).b;
        }
        duration = ((ah8) this.m.get(index + 1)).b;
        return duration - ((ah8) this.m.get(index)).b;
    }

    public final long d(int index) {
        return zhc.P(c(index));
    }
}
