/*
 * Draws an animated stroke whose paint uses a linear or radial gradient shader built from three
 * keyframe animations for colors, start point and end point. The constructor hands cap, join,
 * width and dash settings to the base stroke, then registers itself as a listener on each
 * animation and adds them to the layer. On each draw, a shader is looked up in the cache for the
 * gradient type, keyed by the animations' progress rounded to cacheSteps steps. It is built and
 * stored only on a miss, before the base draw runs. A gradient-color value callback overrides the
 * model's colors.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public final class GradientStrokeContent extends StrokeContentBase {
    public final LongKeyCache linearCache;
    public final LongKeyCache radialCache;
    public final RectF gradientBounds;
    public final String name;
    public final int gradientType;
    public final TypedKeyframeAnimation colorsProperty;
    public final TypedKeyframeAnimation startPointProperty;
    public final TypedKeyframeAnimation endPointProperty;
    public final boolean hidden;
    public final int cacheSteps;
    public CallbackAnimation colorAnimation;

    public GradientStrokeContent(final AnimatedDrawable lottieDrawable, final LayerBase layer, final GradientStrokeModel stroke) {
        super(lottieDrawable, layer, capFor(EnumIndex.indexOf(stroke.capType)),
                joinFor(EnumIndex.indexOf(stroke.joinType)), stroke.miterLimit, stroke.opacity, stroke.width, stroke.dashPattern, stroke.dashOffset);
        this.linearCache = new LongKeyCache(null);
        this.radialCache = new LongKeyCache(null);
        this.gradientBounds = new RectF();
        this.name = stroke.name;
        this.gradientType = stroke.gradientType;
        this.hidden = stroke.hidden;
        // Frames divided by 32, truncated: a 96-frame composition gives 3, so progress 0.5 rounds
        // to step 2. Under 32 frames the value is 0, every progress rounds to 0 and
        // computeCacheKey always returns 17, so one shader per type is reused.
        this.cacheSteps = (int) (lottieDrawable.composition.durationFrames() / 32.0f);
        final KeyframeAnimationBase colors = stroke.colorsSource.createAnimation();
        (this.colorsProperty = (TypedKeyframeAnimation) colors).addListener(this);
        layer.addAnimation(colors);
        final KeyframeAnimationBase startPoint = stroke.startSource.createAnimation();
        (this.startPointProperty = (TypedKeyframeAnimation) startPoint).addListener(this);
        layer.addAnimation(startPoint);
        final KeyframeAnimationBase endPoint = stroke.endSource.createAnimation();
        (this.endPointProperty = (TypedKeyframeAnimation) endPoint).addListener(this);
        layer.addAnimation(endPoint);
    }

    // Index 0 is butt, 1 round, anything else square
    private static Paint.Cap capFor(final int index) {
        return index != 0 ? index != 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND : Paint.Cap.BUTT;
    }

    // Index 0 is miter, 1 round, 2 bevel, anything else none
    private static Paint.Join joinFor(final int index) {
        return index != 0 ? index != 1 ? index != 2 ? null : Paint.Join.BEVEL : Paint.Join.ROUND : Paint.Join.MITER;
    }

    @Override
    public final void addValueCallback(final SessionHolder callbackObject, final Object o) {
        super.addValueCallback(callbackObject, o);
        // Only the gradient-color property gets its own handling. A previous override animation is
        // removed from the layer before the new one is added, so at most one is attached.
        if (o == AnimatableProperties.gradientColor) {
            if (this.colorAnimation != null) {
                this.layer.removeAnimation(this.colorAnimation);
            }
            (this.colorAnimation = new CallbackAnimation(callbackObject, null)).addListener(this);
            this.layer.addAnimation(this.colorAnimation);
        }
    }

    /**
     * Returns the override colors when an override exists, otherwise the argument unchanged. With
     * equal lengths the override values are written into the passed array itself; otherwise a new
     * array of the override's length is returned.
     */
    public final int[] resolveColors(int[] colors) {
        if (this.colorAnimation != null) {
            final Integer[] animationColors = (Integer[])this.colorAnimation.value();
            if (colors.length == animationColors.length) {
                for (int i = 0; i < colors.length; ++i) {
                    colors[i] = animationColors[i];
                }
            }
            else {
                colors = new int[animationColors.length];
                for (int j = 0; j < animationColors.length; ++j) {
                    colors[j] = animationColors[j];
                }
            }
        }
        return colors;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void draw(final Canvas canvas, final Matrix parentMatrix, final int parentAlpha, final ShadowSpec shadow) {
        if (this.hidden) {
            return;
        }
        this.getBounds(this.gradientBounds, parentMatrix, false);
        Shader shader;
        // gradientType 1 builds a LinearGradient and every other value builds a RadialGradient,
        // each kept in its own cache.
        if (this.gradientType == 1) {
            final long computeCacheKey = this.computeCacheKey();
            shader = (LinearGradient)this.linearCache.get(computeCacheKey);
            if (shader == null) {
                final PointF pointF = (PointF)this.startPointProperty.value();
                final PointF pointF2 = (PointF)this.endPointProperty.value();
                final GradientColors gradientColors = (GradientColors)this.colorsProperty.value();
                shader = new LinearGradient(pointF.x, pointF.y, pointF2.x, pointF2.y, this.resolveColors(gradientColors.colors), gradientColors.positions, Shader.TileMode.CLAMP);
                this.linearCache.put(computeCacheKey, shader);
            }
        }
        else {
            final long computeCacheKey2 = this.computeCacheKey();
            shader = (RadialGradient)this.radialCache.get(computeCacheKey2);
            if (shader == null) {
                final PointF pointF3 = (PointF)this.startPointProperty.value();
                final PointF pointF4 = (PointF)this.endPointProperty.value();
                final GradientColors gradientColors2 = (GradientColors)this.colorsProperty.value();
                final int[] resolveColors = this.resolveColors(gradientColors2.colors);
                // The radial gradient centres on the start point, with a radius equal to the
                // distance to the end point: start (0,0) and end (3,4) give radius 5.
                shader = new RadialGradient(pointF3.x, pointF3.y, (float)Math.hypot(pointF4.x - pointF3.x, pointF4.y - pointF3.y), resolveColors, gradientColors2.positions, Shader.TileMode.CLAMP);
                this.radialCache.put(computeCacheKey2, shader);
            }
        }
        this.paint.setShader(shader);
        super.draw(canvas, parentMatrix, parentAlpha, shadow);
    }

    public final int computeCacheKey() {
        // Each rounded progress multiplies into a running hash seeded at 17, and zero factors are
        // skipped. Example: steps 2, 0 and 1 give 17*31*2 = 1054, which stays 1054, then 1054*31 =
        // 32674.
        final int round = Math.round(this.startPointProperty.progress * this.cacheSteps);
        final int round2 = Math.round(this.endPointProperty.progress * this.cacheSteps);
        final int round3 = Math.round(this.colorsProperty.progress * this.cacheSteps);
        int n = 17;
        if (round != 0) {
            n = 527 * round;
        }
        int n2 = n;
        if (round2 != 0) {
            n2 = n * 31 * round2;
        }
        int n3 = n2;
        if (round3 != 0) {
            n3 = n2 * 31 * round3;
        }
        return n3;
    }
}
