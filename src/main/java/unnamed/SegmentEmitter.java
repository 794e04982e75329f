/*
 * Turns a SegmentIndex of event times into SegmentChunk values, each covering the segments active
 * over one interval, and passes them to a consumer. emitSegmentsForSeek first emits a partial
 * chunk from the seek time to the next event, then one chunk per later interval. When the request
 * asks for earlier content, it then emits the intervals before the seek point and the cut-off part
 * before the seek time.
 */
package unnamed;

import java.util.List;

public abstract class SegmentEmitter
{
	public static final float[] zeroFloats;

	static {
		zeroFloats = new float[] { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	}

	public static void emitSegment(final SegmentIndex segmentIndex, final int n, final SegmentConsumer segmentConsumer) {
		final long time = segmentIndex.timeAt(n);
		final List segments = segmentIndex.segmentsAt(time);
		if (!segments.isEmpty()) {
			// Each chunk spans event n to event n+1, and zero or negative spans are dropped. A
			// non-empty segment list at the last event, which has no successor, is treated as
			// unreachable.
			if (n == segmentIndex.count() - 1) {
				ThrowHelper.throwUnreachable();
				return;
			}
			final long duration = segmentIndex.timeAt(n + 1) - segmentIndex.timeAt(n);
			if (duration > 0L) {
				segmentConsumer.accept(new SegmentChunk(segments, time, duration));
			}
		}
	}

	public static void emitSegmentsForSeek(final SegmentIndex segmentIndex, final SeekRequest seekRequest, final SegmentConsumer segmentConsumer) {
		final long timeUs = seekRequest.timeUs;
		int i = 0;
		int startIndex;
		if (timeUs == -9223372036854775807L) {
			startIndex = 0;
		}
		else {
			startIndex = segmentIndex.nextIndex(timeUs);
			if (startIndex == -1) {
				startIndex = segmentIndex.count();
			}
			// When the seek time falls exactly on the previous event, start there so that its
			// interval is emitted whole.
			if (startIndex > 0 && segmentIndex.timeAt(startIndex - 1) == timeUs) {
				startIndex--;
			}
		}
		// Emits a partial chunk from the seek time up to the next event
		boolean b = false;
		if (timeUs != -9223372036854775807L && startIndex < segmentIndex.count()) {
			final List segments = segmentIndex.segmentsAt(timeUs);
			final long nextTime = segmentIndex.timeAt(startIndex);
			if (!segments.isEmpty()) {
				final long start = seekRequest.timeUs;
				if (start < nextTime) {
					segmentConsumer.accept(new SegmentChunk(segments, start, nextTime - start));
					b = true;
				}
			}
		}
		for (int index = startIndex; index < segmentIndex.count(); ++index) {
			emitSegment(segmentIndex, index, segmentConsumer);
		}
		if (seekRequest.includePrevious) {
			if (b) {
				// When a partial chunk was emitted, its interval is left out of the loop and is
				// closed by the chunk that ends at the seek time.
				startIndex--;
			}
			for (; i < startIndex; ++i) {
				emitSegment(segmentIndex, i, segmentConsumer);
			}
			if (b) {
				segmentConsumer.accept(new SegmentChunk(segmentIndex.segmentsAt(timeUs), segmentIndex.timeAt(startIndex), timeUs - segmentIndex.timeAt(startIndex)));
			}
		}
	}
}
