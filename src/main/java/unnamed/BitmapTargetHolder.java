/*
 * Passes a ready bitmap to the target, which must be a TargetDispatcher, as dispatch code 3.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapTargetHolder implements BitmapTarget {
    public Object target;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        ((TargetDispatcher) this.target).dispatch(3, bitmap);
    }
}
