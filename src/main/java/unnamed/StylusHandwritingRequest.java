/*
 * Starts stylus handwriting on the wrapped view through the input method manager when asked.
 */
package unnamed;

import android.view.View;

public final class StylusHandwritingRequest extends InputMethodRequest {
    @Override
    public final void startHandwriting() {
        getInputMethodManager().startStylusHandwriting((View)this.view);
    }

    public StylusHandwritingRequest(View view) {
        super(view);
    }
}
