/*
 * Turns a path inside the app's asset folder into a font in three forms: a Typeface, a
 * Font.Builder, or a byte buffer. Each call reopens the asset through the React context's
 * AssetManager, so nothing stays open between calls.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.Font;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AssetFontSource implements FontSource {

    public final ReactApplicationContext reactContext;

    public final String path;

    public AssetFontSource(ReactApplicationContext reactContext, String path) {
        this.path = path;
        this.reactContext = reactContext;
    }

    @Override
    public Typeface createTypeface() {
        Typeface typeface = Typeface.createFromAsset(this.reactContext.getAssets(), this.path);
        return typeface;
    }

    @Override
    public Font.Builder createFontBuilder() {
        FontPreparer.prepare();
        return FontBuilderFactory.create(this.reactContext.getAssets(), this.path);
    }

    @Override
    public ByteBuffer readBuffer() throws IOException {
        InputStream inputStream = this.reactContext.getAssets().open(this.path);
        ByteBuffer result;
        try {
            // Only the first 4092 bytes are read up front, or fewer for a shorter asset. A single
            // read may return fewer bytes than asked, so the loop keeps going until the prefix is
            // full or the stream ends.
            byte[] buffer = new byte[4092];
            int bufferLength = 0;
            
            while (bufferLength < 4092) {
                int read = inputStream.read(buffer, bufferLength, 4092 - bufferLength);
                if (read < 0) {
                    break;
                }
                bufferLength += read;
            }
            
            ByteBuffer wrapped = ByteBuffer.wrap(buffer, 0, bufferLength);
            
            // The header check works on a big-endian duplicate, so its position changes never move
            // wrapped, which is handed on still positioned at 0.
            ByteBuffer dataBuffer = wrapped.duplicate().order(ByteOrder.BIG_ENDIAN);
            boolean isSupported = false;
            // With fewer than 12 bytes the asset is rejected and null is returned.
            if (dataBuffer.limit() >= 12) {
                try {
                    if (ImageHeaders.parseHeader(dataBuffer) != null) {
                        isSupported = true;
                    }
                } catch (IndexOutOfBoundsException ignored) {
                    // A header cut off by the read limit still counts as supported
                    isSupported = true;
                }
            }
            
            result = isSupported ? BufferedImageLoader.load(wrapped, inputStream) : null;
        } catch (Throwable t) {
            // On any failure the stream is closed through CloseUtil along with the original
            // throwable, which is then rethrown.
            CloseUtil.close(inputStream, t);
            throw t;
        }
        inputStream.close();
        return result;
    }
}
