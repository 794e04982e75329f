/*
 * Draws a circular progress ring in two passes: the provider's fraction is scaled to degrees, a
 * track arc covers the rest of the circle with a gap at each end, and the progress arc is drawn
 * from 270 degrees on top of it. The gap becomes an angle relative to a circumference derived from
 * the width, and when mode is non-zero and the area is not taller than it is wide, the stroke
 * thickness is added to the gap.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ArcDrawer implements Function1 {
    public final Action sweepAngleProvider;
    public final int mode;
    public final float gap;
    public final float thickness;
    public final long trackColor;
    public final ArcStyle style;
    public final long progressColor;

    public ArcDrawer(Action sweepAngleProvider, int mode, float gap, float thickness, long trackColor, ArcStyle style, long progressColor) {
        this.sweepAngleProvider = sweepAngleProvider;
        this.mode = mode;
        this.gap = gap;
        this.thickness = thickness;
        this.trackColor = trackColor;
        this.style = style;
        this.progressColor = progressColor;
    }

    @Override
    public Object invoke(Object obj) {
        DrawingContext drawScope = (DrawingContext) obj;
        // A fraction of 0.25 gives f = 90 degrees.
        float f = ((Number) this.sweepAngleProvider.invoke()).floatValue() * 360.0f;
        int i = this.mode;
        float gap = this.gap;
        // The packed size holds the width in the high 32 bits and the height in the low 32 bits;
        // the gap is turned into degrees of the circle's circumference
        float gapAngle = ((i != 0 && !(Float.intBitsToFloat((int) (drawScope.getSizePacked() & 4294967295L)) > Float.intBitsToFloat((int) (drawScope.getSizePacked() >> 32)))) ? gap + this.thickness : gap) / ((float) (drawScope.toDp(Float.intBitsToFloat((int) (drawScope.getSizePacked() >> 32))) * 3.141592653589793d)) * 360.0f;
        // With f = 90 and gapAngle = 10 the track starts at 370 and sweeps 250, leaving 10 degrees
        // clear on each side of the progress arc; min(f, gapAngle) shrinks the gap for small
        // progress, so f = 0 gives a full-circle track.
        float startAngle = Math.min(f, gapAngle) + (270.0f + f);
        float sweepAngle = 360.0f - f - Math.min(f, gapAngle) * 2.0f;
        ArcRenderer.drawArc(drawScope, startAngle, sweepAngle, this.trackColor, this.style);
        // Drawn after the track so the progress arc is painted over it.
        ArcRenderer.drawArc(drawScope, 270.0f, f, this.progressColor, this.style);
        return Unit.INSTANCE;
    }
}
