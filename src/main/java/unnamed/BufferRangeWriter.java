/*
 * A callback that writes up to three byte ranges, in order, into the ByteWriter it is invoked
 * with. The first range always runs from 0 to firstEnd. The second and third ranges are written
 * only when their chunk is non-null.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BufferRangeWriter implements Function1 {
    public final ByteChunk first;
    public final int firstEnd;
    public final ByteChunk second;
    public final int secondStart;
    public final int secondEnd;
    public final ByteChunk third;
    public final int thirdStart;
    public final int thirdEnd;

    /**
     * Arguments are taken positionally: the first chunk and its end, then the second chunk with
     * its start and end, then the third chunk with its start and end.
     */
    public BufferRangeWriter(ByteChunk byteChunk, int i, ByteChunk byteChunk2, int i2, int i3, ByteChunk byteChunk3, int i4, int i5) {
        this.first = byteChunk;
        this.firstEnd = i;
        this.second = byteChunk2;
        this.secondStart = i2;
        this.secondEnd = i3;
        this.third = byteChunk3;
        this.thirdStart = i4;
        this.thirdEnd = i5;
    }

    public final Object invoke(Object obj) {
        ByteWriter byteWriter = (ByteWriter) obj;
        ByteWriter.writeRange(byteWriter, this.first, 0, this.firstEnd);
        ByteChunk byteChunk = this.second;
        if (byteChunk != null) {
            ByteWriter.writeRange(byteWriter, byteChunk, this.secondStart, this.secondEnd);
        }
        ByteChunk byteChunk2 = this.third;
        if (byteChunk2 != null) {
            ByteWriter.writeRange(byteWriter, byteChunk2, this.thirdStart, this.thirdEnd);
        }
        // Returns Unit so the object satisfies Function1's Object result.
        return Unit.INSTANCE;
    }
}
