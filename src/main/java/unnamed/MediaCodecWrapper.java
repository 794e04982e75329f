/*
 * Defines the codec operations the rest of the code calls: buffer queueing, dequeuing and release,
 * formats, surfaces and lifecycle. Two defaults need no override: registerListener returns false,
 * and runTask runs the task at once on the calling thread.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface MediaCodecWrapper {
    default boolean registerListener(CodecListener listener) {
        return false;
    }

    default void runTask(CodecTask task) {
        task.run();
    }

    void stop();

    void updateInputItems(ArrayList items);

    void setListener(CodecCallback callback, Handler handler);

    /**
     * Overload that takes a render time in nanoseconds, separate from the one-argument
     * releaseOutputBuffer below.
     */
    void releaseOutputBuffer(int index, long renderTimeNs);

    int dequeueInputBuffer();

    void updateOutputItems(ArrayList items);

    int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo);

    void setParameters(Bundle params);

    void queueSecureInputBuffer(int index, CryptoData cryptoData, long presentationTimeUs, int flags);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs);

    void setScalingMode(int mode);

    void releaseOutputBuffer(int index);

    void flush();

    ByteBuffer getInputBuffer(int index);

    void setOutputSurface(Surface surface);

    void release();

    MediaFormat getOutputFormat();

    ByteBuffer getOutputBuffer(int index);
}
