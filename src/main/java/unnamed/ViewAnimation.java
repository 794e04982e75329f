/*
 * Animates one view property by interpolating between startSize and endSize with the fraction f
 * that Animation passes to applyTransformation, and mode chooses the property. The FadingIconView
 * constructor always selects mode 2, the icon alpha.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimation extends Animation {
    public final int endSize;
    public final int mode;
    public final int startSize;
    public final View view;

    public ViewAnimation(FadingIconView fadingIconView, int startSize, int endSize) {
        this.mode = 2;
        this.view = fadingIconView;
        this.startSize = startSize;
        this.endSize = endSize;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        int mode = this.mode;
        int endSize = this.endSize;
        int startSize = this.startSize;
        View view = this.view;
        switch (mode) {
            case 0:
                // The value goes from startSize at f=0 to endSize at f=1, and the int cast
                // truncates. For example, start 100, end 40 and f 0.5 give 100 - 30 = 70.
                androidx.mediarouter.app.d.n(view, startSize - ((int) ((startSize - endSize) * f)));
                break;
            case 1:
                int dialogValue = DialogConfig.defaultValue;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Unlike the other modes, this runs from endSize at f=0 to startSize at f=1. For
                // example, start 200, end 0 and f 0.25 give a height of 50.
                layoutParams.height = endSize + ((int) ((startSize - endSize) * f));
                view.setLayoutParams(layoutParams);
                break;
            // Alpha moves from startSize at f=0 to endSize at f=1, and Drawable alpha spans 0 to
            // 255.
            default:
                ((FadingIconView) view).iconDrawable.setAlpha((int) (((endSize - startSize) * f) + startSize));
                break;
        }
    }

    public ViewAnimation(int startSize, int endSize, int mode, View view) {
        this.mode = mode;
        this.startSize = startSize;
        this.endSize = endSize;
        this.view = view;
    }
}
