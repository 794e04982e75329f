/*
 * Adapts drawing calls onto an android.graphics.Canvas kept in the public canvas field, which
 * starts as CanvasSupport.EMPTY_CANVAS. Transforms, clips and save/restore go straight to that
 * canvas. Draw calls unpack their points or sizes from a long, where the high 32 bits hold x or
 * width and the low 32 bits hold y or height. Points arrive as float bits, and image offsets and
 * sizes as plain ints. Paints come through a wrapper whose native object is either cast to
 * android.graphics.Paint or converted by PaintSupport.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public final class AndroidCanvasDrawer implements DrawTarget {
    public Canvas canvas;
    /**
     * Created lazily on the first drawImageRect together with srcRect, then reused by later calls
     * so no Rect is allocated per draw.
     */
    public Rect dstRect;
    public Rect srcRect;

    public AndroidCanvasDrawer() {
        this.canvas = CanvasSupport.EMPTY_CANVAS;
    }

    @Override
    public final void scale(float f, float f2) {
        this.canvas.scale(f, f2);
    }

    @Override
    public final void rotate(float f) {
        this.canvas.rotate(f);
    }

    @Override
    public final void drawCircle(float f, long j, PaintWrapper paint) {
        // j packs the center as float bits, x in the high word and y in the low word, and f is the
        // radius.
        this.canvas.drawCircle(Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 4294967295L)), f, (Paint) paint.nativePaint);
    }

    @Override
    public final void drawImageRect(BitmapImage image, long j, long j2, long j3, PaintWrapper paint) {
        // Both rects are created together, so testing srcRect alone is enough.
        if (this.srcRect == null) {
            this.srcRect = new Rect();
            this.dstRect = new Rect();
        }
        Canvas canvas = this.canvas;
        Bitmap bitmapA = BitmapImages.toBitmap(image);
        Rect rect = this.srcRect;
        rect.getClass();
        // j holds the source offset as plain ints (not float bits), and j2 holds the source size,
        // so right and bottom add the size to the offset. Example: j = (10<<32)|20 with j2 =
        // (30<<32)|40 gives a source rect of 10,20,40,60.
        rect.left = (int) (j >> 32);
        rect.top = (int) (j & 4294967295L);
        rect.right = ((int) (j2 >> 32)) + rect.left;
        rect.bottom = ((int) (j2 & 4294967295L)) + rect.top;
        Rect rect2 = this.dstRect;
        rect2.getClass();
        // The destination always starts at the origin with j3's width and height, so where the
        // image lands depends only on the current canvas transform.
        rect2.left = 0;
        rect2.top = 0;
        rect2.right = (int) (j3 >> 32);
        rect2.bottom = (int) (j3 & 4294967295L);
        canvas.drawBitmap(bitmapA, rect, rect2, (Paint) paint.nativePaint);
    }

    @Override
    public final void drawPath(PathWrapper path, PaintWrapper paint) {
        Canvas canvas = this.canvas;
        // A null path fails this instanceof test and reaches the unsupported-operation error.
        if (path instanceof PathWrapper) {
            canvas.drawPath(path.nativePath, PaintSupport.toFrameworkPaint(paint));
        } else {
            Errors.unsupportedOperation("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void drawRoundRect(float f, float f2, float f3, float f4, float f5, float f6, PaintWrapper paint) {
        this.canvas.drawRoundRect(f, f2, f3, f4, f5, f6, (Paint) paint.nativePaint);
    }

    @Override
    public final void save() {
        this.canvas.save();
    }

    @Override
    public final void drawLine(long j, long j2, PaintWrapper paint) {
        this.canvas.drawLine(Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 4294967295L)), Float.intBitsToFloat((int) (j2 >> 32)), Float.intBitsToFloat((int) (j2 & 4294967295L)), (Paint) paint.nativePaint);
    }

    @Override
    public final void disableZ() {
        CanvasDepthSupport.setZEnabled(this.canvas, false);
    }

    @Override
    public final void drawRect(float f, float f2, float f3, float f4, PaintWrapper paint) {
        this.canvas.drawRect(f, f2, f3, f4, PaintSupport.toFrameworkPaint(paint));
    }

    @Override
    public final void concat(float[] fArr) {
        // An identity matrix would leave the canvas unchanged, so skipping it avoids allocating a
        // Matrix and calling concat.
        if (MatrixChecks.isIdentity(fArr)) {
            return;
        }
        Matrix matrix = new Matrix();
        MatrixConversions.setFrom(matrix, fArr);
        this.canvas.concat(matrix);
    }

    @Override
    public final void clipPath(PathWrapper path) {
        Canvas canvas = this.canvas;
        if (path instanceof PathWrapper) {
            canvas.clipPath(path.nativePath, Region.Op.INTERSECT);
        } else {
            Errors.unsupportedOperation("Unable to obtain android.graphics.Path");
        }
    }

    @Override
    public final void clipRect(float f, float f2, float f3, float f4, int i) {
        // Only i == 0 cuts the rectangle out of the clip; any other value intersects with it.
        this.canvas.clipRect(f, f2, f3, f4, i == 0 ? Region.Op.DIFFERENCE : Region.Op.INTERSECT);
    }

    @Override
    public final void translate(float f, float f2) {
        this.canvas.translate(f, f2);
    }

    @Override
    public final void drawImage(BitmapImage image, long j, PaintWrapper paint) {
        this.canvas.drawBitmap(BitmapImages.toBitmap(image), Float.intBitsToFloat((int) (j >> 32)), Float.intBitsToFloat((int) (j & 4294967295L)), PaintSupport.toFrameworkPaint(paint));
    }

    @Override
    public final void restore() {
        this.canvas.restore();
    }

    @Override
    public final void saveLayer(Rect2 rect2, PaintWrapper paint) {
        this.canvas.saveLayer(rect2.left, rect2.top, rect2.right, rect2.bottom, (Paint) paint.nativePaint, 31);
    }

    @Override
    public final void enableZ() {
        CanvasDepthSupport.setZEnabled(this.canvas, true);
    }

    @Override
    public final void drawArc(float f, float f2, float f3, float f4, float f5, float f6, PaintWrapper paint) {
        // With useCenter false, only the arc outline from start angle f5 sweeping f6 degrees is
        // drawn, with no wedge back to the oval's center.
        this.canvas.drawArc(f, f2, f3, f4, f5, f6, false, (Paint) paint.nativePaint);
    }
}
