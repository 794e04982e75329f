/*
 * Holds one Android View in a final field set by the constructor.
 */
package unnamed;

import android.view.View;

public final class ViewHolder
{
    public final View view;

    public ViewHolder(View view)
    {
        this.view = view;
    }
}
