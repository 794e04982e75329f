/*
 * Callback pair reporting an image load as either a loaded Bitmap or an Exception.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onFailure(Exception exception);
}
