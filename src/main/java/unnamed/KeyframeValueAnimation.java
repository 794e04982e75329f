/*
 * Interpolates keyframe values of one of three kinds chosen by type: 0 a gradient (uu4), 1 a
 * PointF, 2 a scale (a7a). The constructor allocates one cache object of that kind. Each
 * interpolation is written into that cache and returned, so results share one instance that the
 * next evaluation overwrites. For points and scales, a non-null sessionHolder is consulted first,
 * and its non-null result is returned instead of the interpolation.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public final class KeyframeValueAnimation extends i36 {
    public final int type;
    public final Object cache;

    public KeyframeValueAnimation(int i, List list) {
        super(list);
        this.type = i;
        switch (i) {
            case 1:
                this.cache = new PointF();
                return;
            case 2:
                this.cache = new a7a();
                return;
            default:
                // The gradient cache is sized to the largest color count among the keyframes'
                // start values, skipping null starts. Example: start gradients with 3 and 5 colors
                // give arrays of length 5, and an empty list gives length 0.
                int maxSize = 0;
                for (int index = 0; index < list.size(); index++) {
                    uu4 startGradient = (uu4) ((h36) list.get(index)).startValue;
                    if (startGradient != null) {
                        maxSize = Math.max(maxSize, startGradient.colors.length);
                    }
                }
                this.cache = new uu4(new float[maxSize], new int[maxSize]);
                return;
        }
    }

    @Override
    public Object evaluateSplit(h36 keyframe, float keyframeProgress, float xProgress, float yProgress) {
        // Only points use separate x and y progress; other types pass the call to the superclass
        // unchanged.
        if (this.type == 1) {
            return evaluatePoint(keyframe, keyframeProgress, xProgress, yProgress);
        }
        return super.evaluateSplit(keyframe, keyframeProgress, xProgress, yProgress);
    }

    @Override
    public Object evaluate(h36 keyframe, float keyframeProgress) {
        int i = this.type;
        Object obj = this.cache;
        switch (i) {
            case 0:
                uu4 gradient = (uu4) obj;
                uu4 startGradient = (uu4) keyframe.startValue;
                uu4 endGradient = (uu4) keyframe.endValue;
                float[] positions = gradient.positions;
                int[] colors = gradient.colors;
                // Equal gradients, or progress at or beyond either end, are copied whole instead
                // of blended, so no per-stop work is done.
                if (startGradient.equals(endGradient)) {
                    gradient.copyFrom(startGradient);
                } else if (keyframeProgress <= 0.0f) {
                    gradient.copyFrom(startGradient);
                } else if (keyframeProgress >= 1.0f) {
                    gradient.copyFrom(endGradient);
                } else {
                    int[] startColors = startGradient.colors;
                    // Stops are paired by index, so gradients with different stop counts cannot be
                    // blended. A warning goes through Assertions2.warn and null is returned, with
                    // the cache left untouched.
                    if (startColors.length != endGradient.colors.length) {
                        StringBuilder sb = new StringBuilder("Cannot interpolate between gradients. Lengths vary (").append(startColors.length).append(" vs ");
                        Assertions2.warn(ConcatUtils.appendAndBuild(endGradient.colors.length, ")", sb));
                        return null;
                    }
                    for (int index = 0; index < startColors.length; index++) {
                        positions[index] = ei7.lerp(startGradient.positions[index], endGradient.positions[index], keyframeProgress);
                        colors[index] = ColorUtils2.interpolateColor(keyframeProgress, startColors[index], endGradient.colors[index]);
                    }
                    // Pad the remaining stops with the last interpolated stop.
                    for (int length = startColors.length; length < positions.length; length++) {
                        // Example: blending two 3-stop gradients into a 5-slot cache fills slots 0
                        // to 2, then slots 3 and 4 repeat slot 2's position and color.
                        positions[length] = positions[startColors.length - 1];
                        colors[length] = colors[startColors.length - 1];
                    }
                }
                return (uu4) obj;
            case 1:
                // Without split progress, both axes use keyframeProgress.
                return evaluatePoint(keyframe, keyframeProgress, keyframeProgress, keyframeProgress);
            default:
                a7a scale = (a7a) obj;
                if (keyframe.startValue != null && keyframe.endValue != null) {
                    a7a startScale = (a7a) keyframe.startValue;
                    a7a endScale = (a7a) keyframe.endValue;
                    SessionHolder sessionHolder = this.sessionHolder;
                    if (sessionHolder != null) {
                        // setParams receives the frame range, both end values, keyframeProgress,
                        // linearProgress() and the overall progress. A non-null result is returned
                        // directly and the cache is not touched.
                        a7a overridden = (a7a) sessionHolder.setParams(keyframe.startFrame, keyframe.endFrame, startScale, endScale, keyframeProgress, linearProgress(), this.progress);
                        if (overridden != null) {
                            return overridden;
                        }
                    }
                    float scaleX = ei7.lerp(startScale.scaleX, endScale.scaleX, keyframeProgress);
                    float scaleY = ei7.lerp(startScale.scaleY, endScale.scaleY, keyframeProgress);
                    scale.scaleX = scaleX;
                    scale.scaleY = scaleY;
                    return scale;
                }
                // A keyframe missing either end value is reported through CoroutineErrors.fail; if
                // that returns, the result is null.
                CoroutineErrors.fail("Missing values for keyframe.");
                return null;
        }
    }

    public PointF evaluatePoint(h36 keyframe, float keyframeProgress, float xProgress, float yProgress) {
        PointF point = (PointF) this.cache;
        if (keyframe.startValue != null && keyframe.endValue != null) {
            PointF startPoint = (PointF) keyframe.startValue;
            PointF endPoint = (PointF) keyframe.endValue;
            SessionHolder sessionHolder = this.sessionHolder;
            if (sessionHolder != null) {
                PointF overridden = (PointF) sessionHolder.setParams(keyframe.startFrame, keyframe.endFrame, startPoint, endPoint, keyframeProgress, linearProgress(), this.progress);
                if (overridden != null) {
                    return overridden;
                }
            }
            float startX = startPoint.x;
            // x and y are computed independently, x with xProgress and y with yProgress, then
            // written into the cached PointF with set.
            float x = ExceptionFactory.interpolate(endPoint.x, startX, xProgress, startX);
            float startY = startPoint.y;
            point.set(x, ExceptionFactory.interpolate(endPoint.y, startY, yProgress, startY));
            return point;
        }
        CoroutineErrors.fail("Missing values for keyframe.");
        return null;
    }
}
