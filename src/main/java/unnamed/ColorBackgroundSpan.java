/*
 * A background-colour span that also implements SpanMarker; it adds no behaviour of its own.
 */
package unnamed;

import android.text.style.BackgroundColorSpan;

public final class ColorBackgroundSpan extends BackgroundColorSpan implements SpanMarker {
    public ColorBackgroundSpan(int color) {
        super(color);
    }
}
