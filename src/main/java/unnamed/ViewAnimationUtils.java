/*
 * Two view and URI helpers. One builds an ObjectAnimator that moves a view's translation from a
 * start point to an end point. It resumes from a position stored on the transition view's tag when
 * one is present. The other adds a "/" path to a URI that has an authority but an empty path.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

import com.telrerio.R;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ViewAnimationUtils {
    public static ObjectAnimator createTranslationAnimator(View view, TransitionValues transitionValues, int originX, int originY, float startX, float startY, float endX, float endY, TimeInterpolator timeInterpolator, AnimatorRunner runner) {
        View view2 = transitionValues.view;
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        // If the tag holds an int[], the start point is recomputed from it. Example: stored x 300,
        // originX 100 and translationX 20 give startX 220.
        int[] position = (int[]) view2.getTag(R.id.transition_position);
        if (position != null) {
            startX = (position[0] - originX) + translationX;
            startY = (position[1] - originY) + translationY;
        }
        // The view is moved to the start point before the comparison, so it ends up there even
        // when no animator is returned.
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        // Returns null when start equals end, so callers must handle a null animator.
        if (startX == endX && startY == endY) {
            return null;
        }
        ObjectAnimator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY));
        // The listener receives both views and the translation read before it was changed.
        TranslationAnimatorListener transitionPositionListener = new TranslationAnimatorListener(view, transitionValues.view, translationX, translationY);

        // The same listener is registered on both the runner and the animator.
        runner.addListener(transitionPositionListener);
        ofPropertyValuesHolder.addListener(transitionPositionListener);
        ofPropertyValuesHolder.setInterpolator(timeInterpolator);
        return ofPropertyValuesHolder;
    }

    public static URI withRootPath(URI uri) throws URISyntaxException {
        // A URI without an authority, or with a non-empty raw path, is returned unchanged.
        if (uri.getRawAuthority() != null) {
            String rawPath = uri.getRawPath();
            if (rawPath == null || rawPath.length() == 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(uri.getScheme());
                sb.append("://");
                sb.append(uri.getRawAuthority());
                sb.append("/");
                return new URI(sb.toString());
            }
        }
        return uri;
    }
}
