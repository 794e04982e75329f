package unnamed;

public final class ConstantBitrateSeeker implements Seekable, SeekMap {

    public final long dataEnd;
    public final long dataSize;

    /**
     * The bitrate.
     */
    public final int bitrate;

    /**
     * The duration in microseconds, or -9223372036854775807 if the input's length is unknown.
     */
    public final long durationUs;

    /** The block size that seek positions are aligned to. */
    public final int blockSize;

    public final boolean allowSeeks;

    public final long dataStart;

    public final int bitrateBps;
    public final int rawBlockSize;
    public final long firstPosition;
    public final boolean cbrSeekable;
    public final long endPosition;

    /**
     * Creates a new constant bitrate seeker.
     *
     * @param inputLength The length of the stream in bytes, or -1 if unknown.
     * @param firstFramePosition The position (byte offset) of the start of the first frame.
     * @param bitrate The stream's bitrate.
     * @param blockSize The block size to align seek position to in bytes, or -1 if
     *     unknown.
     * @param allowSeeks Whether seeking is allowed when the input length is unknown.
     */
    public ConstantBitrateSeeker(
            long inputLength,
            long firstFramePosition,
            int bitrate,
            int blockSize,
            boolean allowSeeks) {
        this.dataEnd = inputLength;
        this.dataStart = firstFramePosition;
        // -1 becomes 1 so the align-down arithmetic never divides by -1. Seeks can then land on
        // any byte.
        this.blockSize = blockSize == -1 ? 1 : blockSize;
        this.bitrate = bitrate;
        this.allowSeeks = allowSeeks;

        if (inputLength == -1L) {
            dataSize = -1L;
            durationUs = -9223372036854775807L;
        } else {
            long l = inputLength - firstFramePosition;
            dataSize = l;
            // Example: 1,000,000 data bytes at 128,000 bits per second give 8,000,000,000,000 /
            // 128,000 = 62,500,000 us, or 62.5 s. A negative size counts as 0, and a bitrate of 0
            // throws ArithmeticException.
            durationUs = Math.max(0L, l) * 8_000_000L / bitrate;
        }

        this.firstPosition = firstFramePosition;
        this.bitrateBps = bitrate;
        this.rawBlockSize = blockSize;
        this.cbrSeekable = allowSeeks;
        this.endPosition = inputLength == -1L ? -1L : inputLength;
    }

    @Override
    public final long getTimeUs(long position) {
        // Positions before the first frame map to time 0.
        return (Math.max(0L, position - dataStart) * 8_000_000L) / bitrate;
    }

    @Override
    public final long getEndPosition() {
        return endPosition;
    }

    @Override
    public final boolean isSeekable() {
        return dataSize != -1L || allowSeeks;
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long dataSize = this.dataSize;
        long dataStart = this.dataStart;
        // When the length is unknown and seeking is disallowed, the only seek point is the first
        // frame at time 0.
        if (dataSize == -1L && !allowSeeks) {
            SeekPoint seekPoint1 = new SeekPoint(0L, dataStart);
            return new SeekPoints(seekPoint1, seekPoint1);
        }

        int bitrate = this.bitrate;
        // Align the byte offset down to a block boundary, keeping it inside the data.
        long alignedPosition = (bitrate * timeUs) / 8_000_000L / blockSize * blockSize;
        // When the size is unknown, only the lower bound of 0 applies.
        long bytePosition =
                Math.max(
                        dataSize != -1L ? Math.min(alignedPosition, dataSize - blockSize) : alignedPosition,
                        0L);
        long firstSeekPosition = dataStart + bytePosition;
        long firstSeekTimeUs = getTimeUs(firstSeekPosition);
        SeekPoint firstSeekPoint = new SeekPoint(firstSeekTimeUs, firstSeekPosition);

        // A second point one block later is offered only when the first lands strictly before the
        // target and the next block starts before dataEnd.
        if (dataSize != -1L && firstSeekTimeUs < timeUs) {
            long secondSeekPosition = firstSeekPosition + blockSize;
            long dataEnd = this.dataEnd;
            if (secondSeekPosition < dataEnd) {
                long secondSeekTimeUs = getTimeUs(secondSeekPosition);
                return new SeekPoints(
                        firstSeekPoint, new SeekPoint(secondSeekTimeUs, secondSeekPosition));
            }
        }

        return new SeekPoints(firstSeekPoint, firstSeekPoint);
    }

    @Override
    public final int getBitrate() {
        return bitrateBps;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }
}
