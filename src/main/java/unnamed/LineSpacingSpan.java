/*
 * Adds a fixed extra space below lines that end in a newline when more text follows, and shrinks
 * blank lines to that space or to nothing. chooseHeight makes the choice for each line with
 * isLineContinuation, which tests whether the text at a position starts a further line.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class LineSpacingSpan implements LineHeightSpan {

    public final float extraSpacing;

    public LineSpacingSpan(final float extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    /**
     * False at or past the end of the text, and false for a newline followed by the end or by
     * another newline. For example, in "a\n\nb" index 1 gives false, while indexes 2 and 3 give
     * true.
     */
    public static boolean isLineContinuation(int charIndex, final CharSequence charSequence) {
        if (charIndex < charSequence.length()) {
            if (charSequence.charAt(charIndex) == '\n') {
                ++charIndex;
                if (charIndex >= charSequence.length() || charSequence.charAt(charIndex) == '\n') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void chooseHeight(final CharSequence charSequence, int start, int end, final int spanStartV, final int lineHeight, final Paint.FontMetricsInt fontMetricsInt) {
        final int newline = 10;
        int spacing;
        charSequence.getClass();
        fontMetricsInt.getClass();
        // Only lines ending in a newline are changed; the float spacing is truncated to whole
        // pixels, so 4.7 becomes 4.
        if (end > start && charSequence.charAt(end - 1) == newline) {
            spacing = (int)this.extraSpacing;
        } else {
            return;
        }
        // A line with text before its newline keeps its own height and gains the spacing in
        // descent and bottom, but only if the next line continues.
        if (end - start != 1 || charSequence.charAt(start) != newline) {
            if (isLineContinuation(end, charSequence)) {
                fontMetricsInt.descent += spacing;
                fontMetricsInt.bottom += spacing;
                return;
            }
            return;
        }
        // A line that is only a newline becomes exactly the spacing tall when text follows, and
        // zero height otherwise, so blank lines never add a full font height.
        if (isLineContinuation(end, charSequence)) {
            fontMetricsInt.top = 0;
            fontMetricsInt.ascent = 0;
            fontMetricsInt.descent = spacing;
            fontMetricsInt.bottom = spacing;
            return;
        }
        fontMetricsInt.top = 0;
        fontMetricsInt.ascent = 0;
        fontMetricsInt.descent = 0;
        fontMetricsInt.bottom = 0;
    }
}
