/*
 * Draws text along a Path, fill first and then stroke, starting at the segment's current x and y.
 * Each call advances x by the string's width so the next call continues further along the path.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

public final class TextOnPathSegment extends TextSegment {
    public final ParserHolder holder;
    public final Path path;

    public TextOnPathSegment(final ParserHolder parser, final Path path, final float offset) {
        super(parser, offset, 0.0f);
        this.holder = parser;
        this.path = path;
    }

    @Override
    public final void drawText(final String text) {
        ParserHolder holder = this.holder;
        // Nothing is drawn when the holder is not visible, yet x still advances below, so later
        // text keeps its position.
        if (holder.isVisible()) {
            PaintState paintState = (PaintState) holder.state;
            if (paintState.fill) {
                ((Canvas) holder.canvas).drawTextOnPath(text, this.path, this.x, this.y, paintState.fillPaint);
            }
            PaintState paintState2 = (PaintState) holder.state;
            if (paintState2.stroke) {
                ((Canvas) holder.canvas).drawTextOnPath(text, this.path, this.x, this.y, paintState2.strokePaint);
            }
        }
        // The width comes from fillPaint even when only the stroke was drawn.
        this.x = ((PaintState) holder.state).fillPaint.measureText(text) + this.x;
    }
}
