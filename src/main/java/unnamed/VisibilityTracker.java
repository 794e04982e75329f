/*
 * Tracks which items in a container lie inside its drawing rectangle or inside a larger prerender
 * rectangle around it, and tells each item when its state changes. Items live in a VisibilityTree,
 * and three id sets record the result of the last pass for comparison with the next one.
 * updateVisibility either classifies one given item directly or, when given null, recomputes every
 * id from the tree. In that case it notifies only the items whose set membership changed and then
 * replaces the three sets.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class VisibilityTracker extends ViewItemsManagerBase {
    public final VisibilityTree tree;
    /**
     * Both paths of updateVisibility update these sets, and removeItem clears an item's id from
     * all of them. A bulk pass replaces them with new sets, so references held elsewhere go stale.
     */
    public Set onScreenIds;
    public Set visibleIds;
    public HashSet prerenderIds;

    public VisibilityTracker(FrameLayout container) {
        super(container);
        // Only a scroll container that is not also a nested container gets a tree built with true.
        boolean isScrollContainer = !(container instanceof NestedContainerLayout)
                && container instanceof ScrollContainerLayout;
        this.tree = new VisibilityTree(isScrollContainer);
        this.onScreenIds = new LinkedHashSet();
        this.visibleIds = new LinkedHashSet();
        this.prerenderIds = new LinkedHashSet();
    }

    @Override
    public final Collection getItems() {
        return this.tree;
    }

    @Override
    public final void addItem(VisibilityItem item) {
        // The new item is classified at once, without a full pass over the tree.
        this.tree.insert(item);
        this.updateVisibility(item);
    }

    @Override
    public final void removeItem(VisibilityItem item) {
        ((VisibilityTree) this.getItems()).remove(item);
        // Removing the id from all three sets keeps a removed item out of the leaving ids of the
        // next bulk pass.
        this.onScreenIds.remove(item.getVirtualViewID());
        this.visibleIds.remove(item.getVirtualViewID());
        this.prerenderIds.remove(item.getVirtualViewID());
    }

    @Override
    public final void updateVisibility(VisibilityItem item) {
        View containerView = this.containerView;
        Rect mDrawingRect = this.drawingRect;
        // Both rectangles are refreshed on every call, so the prerender rect is built from the
        // current drawing rect before any item is classified.
        containerView.getDrawingRect(mDrawingRect);
        if (mDrawingRect.isEmpty()) {
            this.prerenderRect.set(mDrawingRect);
        } else {
            Rect mPrerenderRect = this.prerenderRect;
            mPrerenderRect.set(mDrawingRect);
            // Negative insets grow the rect on each side by prerenderRatio of its size, e.g. a 100
            // by 200 rect at the origin with ratio 0.5 becomes -50, -100, 150, 300. An empty
            // drawing rect is copied without growing.
            mPrerenderRect.inset((int)(-mPrerenderRect.width() * this.prerenderRatio), (int)(-mPrerenderRect.height() * this.prerenderRatio));
        }

        // Items receive nextHiddenState (Visible) when they overlap the drawing rect,
        // nextVisibleState (Prerender) when they overlap only the prerender rect, and
        // prevVisibleState (Hidden) otherwise. The bulk path below uses the same three states.
        VisibilityState nextVisibleState = VisibilityState.Prerender;
        VisibilityState nextHiddenState = VisibilityState.Visible;
        VisibilityState prevVisibleState = VisibilityState.Hidden;
        Rect rectToUse = this.hiddenRect;
        if (item != null) {
            Rect itemRect = item.getContainerRelativeRect();
            // The drawing rect is tested first, so an item overlapping both rects gets the
            // drawing-rect state and rect. An item overlapping neither gets hiddenRect.
            if (RectUtils.overlaps(itemRect, mDrawingRect)) {
                nextVisibleState = nextHiddenState;
                rectToUse = mDrawingRect;
            } else if (RectUtils.overlaps(itemRect, this.prerenderRect)) {
                rectToUse = this.prerenderRect;
            } else {
                nextVisibleState = prevVisibleState;
            }

            item.onVisibilityChanged(nextVisibleState, rectToUse);
            // The chosen state's ordinal selects which sets gain or lose the id, and any other
            // ordinal reaches unreachable().
            switch (nextVisibleState.ordinal()) {
                case 0:
                    this.onScreenIds.add(item.getVirtualViewID());
                    this.visibleIds.remove(item.getVirtualViewID());
                    this.prerenderIds.add(item.getVirtualViewID());
                    break;
                case 1:
                    this.onScreenIds.add(item.getVirtualViewID());
                    this.visibleIds.add(item.getVirtualViewID());
                    this.prerenderIds.remove(item.getVirtualViewID());
                    break;
                case 2:
                    this.onScreenIds.remove(item.getVirtualViewID());
                    this.visibleIds.remove(item.getVirtualViewID());
                    this.prerenderIds.remove(item.getVirtualViewID());
                    break;
                default:
                    CoroutineErrors.unreachable();
                    break;
            }
        } else {
            // No single item given: recompute all ids and notify only the items whose state changed
            VisibilityTree rootNode = this.tree;
            // currentVisibleIds collects the ids under the tree node for the drawing rect, and
            // rectPrerenderIds below collects those for the larger prerender rect.
            TreeNode currentVisibleRectNode = rootNode.nodeForRect(mDrawingRect, "");

            HashSet currentVisibleIds = new HashSet();
            VisibilityTree.collectIds(rootNode.root, currentVisibleRectNode, currentVisibleIds);
            Rect mPrerenderRect = this.prerenderRect;
            TreeNode currentPrerenderRectNode = rootNode.nodeForRect(mPrerenderRect, "");

            HashSet rectPrerenderIds = new HashSet();
            VisibilityTree.collectIds(rootNode.root, currentPrerenderRectNode, rectPrerenderIds);

            // For example, say the last pass left prerenderIds {a}, visibleIds {b, c} and
            // onScreenIds {a, b, c}, and now the drawing rect holds {a, d} and the prerender rect
            // {a, b, d, e}. Then prerenderOnlyIds is {b, e}, enteringVisibleIds {d},
            // enteringPrerenderIds {e} and leavingIds {c}.
            Set prerenderOnlyIds = SetUtils.difference(rectPrerenderIds, currentVisibleIds);
            Set enteringVisibleIds = SetUtils.difference(currentVisibleIds, this.prerenderIds);
            Set enteringPrerenderIds = SetUtils.difference(prerenderOnlyIds, (Iterable) this.visibleIds);
            Set leavingIds = SetUtils.difference(this.onScreenIds, rectPrerenderIds);
            Iterator visibleIdsIterator = enteringVisibleIds.iterator();

            VisibilityItem itemToUpdate;
            while(visibleIdsIterator.hasNext()) {
                // findById may return null, and such ids get no callback.
                itemToUpdate = rootNode.findById((String)visibleIdsIterator.next());
                if (itemToUpdate != null) {
                    itemToUpdate.onVisibilityChanged(nextHiddenState, mDrawingRect);
                }
            }

            Iterator prerenderIdsIterator = enteringPrerenderIds.iterator();

            while(prerenderIdsIterator.hasNext()) {
                itemToUpdate = rootNode.findById((String)prerenderIdsIterator.next());
                if (itemToUpdate != null) {
                    itemToUpdate.onVisibilityChanged(nextVisibleState, mPrerenderRect);
                }
            }

            Iterator hiddenIdsIterator = leavingIds.iterator();

            while(hiddenIdsIterator.hasNext()) {
                itemToUpdate = rootNode.findById((String)hiddenIdsIterator.next());
                if (itemToUpdate != null) {
                    // Leaving items receive the Hidden state together with hiddenRect, because
                    // rectToUse is never reassigned on this path.
                    itemToUpdate.onVisibilityChanged(prevVisibleState, rectToUse);
                }
            }

            // The sets are replaced, not updated. prerenderIds takes the drawing-rect ids,
            // visibleIds the prerender-only ids and onScreenIds every id in the prerender rect,
            // and the next pass compares against these.
            this.prerenderIds = currentVisibleIds;
            this.visibleIds = CollectionUtils2.toMutableSet((Iterable) prerenderOnlyIds);
            this.onScreenIds = CollectionUtils2.toMutableSet(rectPrerenderIds);
        }

    }
}
