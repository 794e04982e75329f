/*
 * Single-method interface for types that can supply a ViewGroup.
 */
package unnamed;

import android.view.ViewGroup;

public interface ViewGroupProvider {
    ViewGroup getViewGroup();
}
