/*
 * Fills an output pixel buffer by reading variable-length run codes from a bit stream, with each
 * run painting part of a row in one of four palette colors. Only every other row is written,
 * starting at row 0 when the flag is true and row 1 when it is false. Decoding ends when the rows
 * run past the bounds or the stream has fewer than four bits left.
 */
package unnamed;

import android.graphics.Rect;

import androidx.media3.common.util.ParsableBitArray;

import java.util.Arrays;

/**
 * Decodes 2-bit palette run data into an ARGB pixel array.
 */
public final class PaletteRunDecoder {

    /**
     * Indexed by the 2-bit color number of each run.
     */
    public final int[] palette = new int[4];
    public int previousIndex = -1;
    public int currentIndex = -1;

    public int[] pixelBuffer;
    public Rect bounds;
    public int imageWidth;
    public int imageHeight;
    public boolean hasTransparency;
    public boolean interlaced;

    /**
     * Any out-of-range index, negative or too large, falls back to entry 0.
     */
    public static int lookupColor(final int index, final int[] colorTable) {
        if (index >= 0 && index < colorTable.length) {
            return colorTable[index];
        }
        return colorTable[0];
    }

    public static int withAlpha(final int rgb, final int alpha) {
        // The 4-bit alpha is scaled to 8 bits by multiplying by 0x11, so 0xF becomes 0xFF and 0x8
        // becomes 0x88, while the RGB bits are kept.
        return rgb & 0x00FFFFFF | (alpha * 0x11) << 24;
    }

    public final void decodePixels(final ParsableBitArray stream, final boolean interlaced, final Rect bounds, final int[] output) {
        final int rowWidth = bounds.width();
        final int lines = bounds.height();

        int rowIndex = interlaced ? 0 : 1;
        int currentWriteRow = rowIndex * rowWidth;

        int pixelOffset = 0;

        while (true) {
            // Variable-length run code read in 4-bit steps; the low 2 bits pick the palette entry
            int runCodeWidth = 0;
            int codeLimit = 1;
            int runLength;
            int runColorIndex;

            while (true) {
                // The limit grows 1, 4, 16, 64, 256, so a code is one to four nibbles long. For
                // example, nibbles 1 and 6 give 0x16 = 22, which is at least 16, so reading stops
                // with color 22 & 3 = 2 and run length 22 >> 2 = 5. A code below 4 means the run
                // fills the rest of the row.
                if (runCodeWidth >= codeLimit || codeLimit > 64) {
                    runColorIndex = runCodeWidth & 3;
                    runLength = runCodeWidth < 4 ? rowWidth : runCodeWidth >> 2;
                    break;
                }
                if (stream.bitsLeft() < 4) {
                    // out of data: nothing more is drawn
                    return;
                }
                runCodeWidth = (runCodeWidth << 4) | stream.readBits(4);
                codeLimit <<= 2;
            }

            // Runs are clipped at the row end, so they never spill into the next row's pixels.
            int runClampedLength = Math.min(runLength, rowWidth - pixelOffset);
            if (runClampedLength > 0) {
                int end = currentWriteRow + runClampedLength;
                Arrays.fill(output, currentWriteRow, end, this.palette[runColorIndex]);
                pixelOffset += runClampedLength;
                currentWriteRow += runClampedLength;
            }

            // After a full row, one row is skipped for the alternation, decoding stops past the
            // last line, and the stream is realigned to a byte boundary before the next row's
            // codes.
            if (pixelOffset >= rowWidth) {
                pixelOffset = 0;

                rowIndex += 2;
                if (rowIndex >= lines) {
                    return;
                }

                currentWriteRow = rowIndex * rowWidth;
                stream.byteAlign();
            }
        }
    }
}
