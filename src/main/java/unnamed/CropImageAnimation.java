/*
 * Animates a crop overlay and its image together over 300 ms. On each frame it blends the crop
 * rectangle, eight point coordinates and nine image-matrix values between their start and end
 * copies. It then pushes the results to the overlay and the ImageView and redraws both. No method
 * here writes the start and end arrays or rectangles, so callers must fill them in place before
 * starting. The animation is its own listener and clears the ImageView's animation when it ends.
 */
package unnamed;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.canhub.cropper.CropOverlayView;

/**
 * Simple Animation between two set of points/rectangle.<br>
 * Used to animate crop window and image matrix changes.
 */
public final class CropImageAnimation extends Animation implements Animation.AnimationListener {
    public final CropOverlayView cropOverlayView;
    public final ImageView imageView;
    /**
     * Nine values each, in the 3x3 layout that Matrix.setValues takes.
     */
    public final float[] endMatrix;
    public final float[] endPoints;
    public final RectF endRect;
    public final float[] startMatrix;
    public final float[] startPoints;
    public final RectF startRect;

    public CropImageAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        this.startPoints = new float[8];
        this.endPoints = new float[8];
        this.startRect = new RectF();
        this.endRect = new RectF();
        this.startMatrix = new float[9];
        this.endMatrix = new float[9];

        this.imageView = imageView;
        this.cropOverlayView = cropOverlayView;

        setDuration(300);
        // Keeps the last frame's transformation applied after the run ends, instead of dropping
        // it.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    /**
     * interpolatedTime has already passed through the AccelerateDecelerateInterpolator, so the
     * blend eases in and out. Each value goes to Interpolation.lerp with its end value, its start
     * value and that time.
     */
    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        RectF startRect = this.startRect;
        float startLeft = startRect.left;
        RectF endRect = this.endRect;
        float left = Interpolation.lerp(endRect.left, startLeft, interpolatedTime, startLeft);
        float startTop = startRect.top;
        float top = Interpolation.lerp(endRect.top, startTop, interpolatedTime, startTop);
        float startRight = startRect.right;
        float right = Interpolation.lerp(endRect.right, startRight, interpolatedTime, startRight);
        float startBottom = startRect.bottom;
        float bottom = Interpolation.lerp(endRect.bottom, startBottom, interpolatedTime, startBottom);
        RectF currentRect = new RectF(left, top, right, bottom);

        float[] points = new float[8];
        for (int i = 0; i < 8; i++) {
            float[] startPoints = this.startPoints;
            float from = startPoints[i];
            float[] endPoints = this.endPoints;
            points[i] = Interpolation.lerp(endPoints[i], from, interpolatedTime, from);
        }
        // The overlay gets the new rectangle before the points, and is invalidated afterward so it
        // redraws with both.
        this.cropOverlayView.setCropWindowRect(currentRect);
        this.cropOverlayView.h(this.imageView.getWidth(), this.imageView.getHeight(), points);
        this.cropOverlayView.invalidate();

        float[] matrixValues = new float[9];
        for (int i2 = 0; i2 < 9; i2++) {
            float from = this.startMatrix[i2];
            matrixValues[i2] = Interpolation.lerp(this.endMatrix[i2], from, interpolatedTime, from);
        }
        // The nine blended values are written into the matrix object that getImageMatrix returns;
        // invalidate then asks for a redraw.
        this.imageView.getImageMatrix().setValues(matrixValues);
        this.imageView.invalidate();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.imageView.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
