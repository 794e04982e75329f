/*
 * Shared base for popup menus shown as lists. It measures the widest item of a list adapter,
 * routes item clicks back to the menu that owns the adapter, and answers the presenter's entry
 * calls with fixed values. Subclasses supply the menus, anchor, offsets, gravity and dismiss
 * listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopupBase implements ShowableListPopup, PopupMenuPresenter, AdapterView.OnItemClickListener {
   public Rect bounds;

   /**
    * Returns the widest measured item, stopping early at maxWidth; an empty adapter gives 0.
    * Example: widths 120 then 300 with maxWidth 250 return 250 at the second item.
    */
   public static int measureWidth(ListAdapter adapter, Context context, int maxWidth) {
      // Mode 0 is UNSPECIFIED, so each item is measured at its natural size.
      int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      int vectorMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      int count = adapter.getCount();
      int max = 0;
      int viewType = 0;
      FrameLayout frameLayout = null;
      View view = null;

      for (int i = 0; i < count; i++) {
         int type = adapter.getItemViewType(i);
         // A view is handed back for reuse only while the view type stays the same, because
         // getView expects a view of the type it builds.
         if (type != viewType) {
            view = null;
            viewType = type;
         }

         if (frameLayout == null) {
            // One FrameLayout parent is created for the first item and reused for every later one.
            frameLayout = new FrameLayout(context);
         }

         view = adapter.getView(i, view, frameLayout);
         view.measure(measureSpec, vectorMeasureSpec);
         int width = view.getMeasuredWidth();
         if (width >= maxWidth) {
            return maxWidth;
         }

         if (width > max) {
            max = width;
         }
      }

      return max;
   }

   @Override
   public final void initialize(Context context, MenuModel menu) {
   }

   public abstract void addMenu(MenuModel menu);

   public abstract void setAnchorView(View anchor);

   public abstract void setForceShowIcon(boolean forceShowIcon);

   public abstract void setGravity(int gravity);

   public abstract void setHorizontalOffset(int offset);

   public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

   public abstract void setShowTitle(boolean showTitle);

   public abstract void setVerticalOffset(int offset);

   @Override
   public final boolean expandEntry(MenuEntry entry) {
      return false;
   }

   @Override
   public final int getId() {
      return 0;
   }

   @Override
   public final boolean collapseEntry(MenuEntry entry) {
      return false;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      Adapter adapter = (ListAdapter)parent.getAdapter();
      MenuListAdapter menuAdapter;
      // Headers wrap the menu's adapter, so the wrapped adapter is unwrapped to reach its menu.
      // The item is still read from the outer adapter at the clicked position.
      if (!(adapter instanceof HeaderViewListAdapter)) {
         menuAdapter = (MenuListAdapter)adapter;
      } else {
         HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)adapter;
         menuAdapter = (MenuListAdapter)headerViewListAdapter.getWrappedAdapter();
      }

      MenuItem item = (MenuItem)adapter.getItem(position);
      int flags;
      // Cascading popups pass flag 4 to performItemAction; all other popups pass 0.
      if (!(this instanceof CascadingPopup)) {
         flags = 0;
      } else {
         flags = 4;
      }

      menuAdapter.menu.performItemAction(item, this, flags);
   }
}
