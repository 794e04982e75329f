/*
 * Animation that, on each frame of kind 0, moves the gg9 layout's target view from offset v toward
 * an end offset and counts layout.z's p value down from 1 to 0. Any other kind forwards the
 * interpolated time to layout.k.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class RefreshOffsetAnimation extends Animation {
    /**
     * 0 selects the offset-and-fade step, and any other value delegates to layout.k.
     */
    public final int kind;
    public final gg9 layout;

    public RefreshOffsetAnimation(gg9 layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float f, Transformation transformation) {
        int target;
        int kind = this.kind;
        gg9 layout = this.layout;
        switch (kind) {
            case 0:
                if (!layout.G) {
                    // When G is false the end offset is x minus the absolute value of w; otherwise
                    // it is x.
                    target = layout.x - Math.abs(layout.w);
                } else {
                    target = layout.x;
                }
                int from = layout.v;
                int delta = (int) ((target - from) * f);
                // The view is shifted by the gap between the wanted offset and its current top.
                // Example: from v=100 to end 40 at f=0.5, delta is (40-100)*0.5 = -30, so the
                // wanted offset is 70 and the shift is 70 minus getTop().
                layout.setTargetOffsetTopAndBottom((from + delta) - layout.t.getTop());
                float remaining = 1.0f - f;
                co1 progress = layout.z;
                bo1 state = progress.a;
                // p is written only when it changes, but the drawable is invalidated on every
                // frame.
                if (remaining != state.p) {
                    state.p = remaining;
                }
                progress.invalidateSelf();
                return;
            default:
                layout.k(f);
                return;
        }
    }
}
