/*
 * Receives a picker's result: a selected URI, or cancellation.
 */
package unnamed;

import android.net.Uri;

public interface PickerCallback {

   boolean onResultSelected(Uri uri, PickerSelection selection, boolean finished);

   void onCancelled();

}
