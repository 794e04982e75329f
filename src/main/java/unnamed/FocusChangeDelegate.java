/*
 * Focus listener that first forwards to an optional wrapped listener and then reports the change
 * as a FocusEvent to the React event dispatcher of the view's surface.
 */
package unnamed;

import android.view.View;

import com.facebook.react.uimanager.events.EventDispatcher;

public final class FocusChangeDelegate implements View.OnFocusChangeListener {
    public View.OnFocusChangeListener delegate;

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        View.OnFocusChangeListener onFocusChangeListener = this.delegate;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
        // Dispatch is skipped when the surface id is -1 or the context is not a ReactHostContext.
        // The delegate has already run in either case.
        int surfaceId = ViewUtils.getSurfaceId(v.getContext());
        if (surfaceId == -1) {
            return;
        }
        if (v.getContext() instanceof ReactHostContext) {
            EventDispatcher eventDispatcher = ViewUtils.getEventDispatcher((ReactHostContext) v.getContext());
            // Gaining and losing focus are sent with the codes 3 and 0 respectively.
            if (hasFocus) {
                eventDispatcher.dispatchEvent(new FocusEvent(surfaceId, v.getId(), 3));
            } else {
                eventDispatcher.dispatchEvent(new FocusEvent(surfaceId, v.getId(), 0));
            }
        }
    }
}
