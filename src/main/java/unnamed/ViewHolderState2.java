/*
 * Plain mutable holder with no behaviour of its own, holding view bounds, two views, an animator
 * handle, saved arguments, a listener, layout state and five boolean flags.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class ViewHolderState2 {
   public int top;
   public int bottom;
   public int left;
   public int right;
   public boolean flagFalse;
   public AnimatorHandle animator;
   public boolean flagFalse2;
   public View primaryView;
   public boolean flagFalse3;
   public View secondaryView;
   public boolean flagFalse4;
   public boolean flagFalse5;
   public Bundle savedArgs;
   public StateListener listener;
   public HolderState state;
   public ViewLayoutInfo layoutInfo;
}
