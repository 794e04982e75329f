/*
 * Answers questions about a grid's visible area from the adapter's current layout info. Every
 * method calls layoutInfo() again rather than caching it. visibleLineCount estimates how many
 * lines fit along the scroll axis. It divides the viewport length by the average line size plus
 * the line spacing.
 */
package unnamed;

import java.util.List;

public final class GridMeasurer implements GridLayoutMetrics {
    public final GridLayoutAdapter layoutAdapter;

    public GridMeasurer(GridLayoutAdapter layoutAdapter) {
        this.layoutAdapter = layoutAdapter;
    }

    @Override
    public final int totalItemCount() {
        return this.layoutAdapter.layoutInfo().totalItemCount;
    }

    @Override
    public final int firstVisibleIndex() {
        // Reads the first entry of visibleItems, so it relies on that list being non-empty;
        // hasVisibleItems reports whether it is.
        return ((GridItem) CollectionUtils2.first(this.layoutAdapter.layoutInfo().visibleItems)).index;
    }

    @Override
    public final int visibleLineCount() {
        boolean vertical;
        int i;
        GridLayoutAdapter layoutAdapter = this.layoutAdapter;
        if (layoutAdapter.layoutInfo().visibleItems.isEmpty()) {
            return 0;
        }
        GridLayoutInfo state = layoutAdapter.layoutInfo();
        if (state.orientation == Orientation2.Vertical) {
            // viewportSize packs two ints into one long: a vertical grid uses the low 32 bits and
            // a horizontal grid uses the high 32 bits.
            i = (int) (state.viewportSize() & 4294967295L);
        } else {
            i = (int) (state.viewportSize() >> 32);
        }

        GridLayoutInfo layoutState = layoutAdapter.layoutInfo();
        Orientation2 orientation = layoutState.orientation;
        List items = layoutState.visibleItems;
        if (orientation == Orientation2.Vertical) {
            vertical = true;
        } else {
            vertical = false;
        }
        int cellSize = 0;
        if (!items.isEmpty()) {
            int totalSize = 0;
            int groupCount = 0;
            int index = 0;
            // Consecutive items with the same row (vertical) or column (horizontal) form one line,
            // and a line's size is its largest item. Items whose group is -1 are skipped. The same
            // group appearing again after a different one counts as a new line.
            while (index < items.size()) {
                GridItem item = (GridItem) items.get(index);
                int group;
                if (vertical) {
                    group = item.row;
                } else {
                    group = item.column;
                }

                if (group == -1) {
                    index++;
                } else {
                    int maxSize = 0;
                    while (index < items.size()) {
                        GridItem nextItem = (GridItem) items.get(index);
                        int nextGroup = vertical ? nextItem.row : nextItem.column;

                        if (nextGroup != group) break;
                        // Item sizes use the same packing as the viewport and are read from the
                        // same half.
                        int size = vertical
                                ? (int) (((GridItem) items.get(index)).size & 4294967295L)
                                : (int) (((GridItem) items.get(index)).size >> 32);
                        maxSize = Math.max(maxSize, size);
                        index++;
                    }
                    int groupSize = maxSize;

                    totalSize += groupSize;
                    groupCount++;
                }
            }
            // Example: lines of 80 and 100 give 180 / 2 = 90 by integer division; a lineSpacing of
            // 10 makes cellSize 100.
            cellSize = totalSize / groupCount + layoutState.lineSpacing;
        }

        // The result is at least 1 whenever items are visible. With a viewport of 1000 and a
        // cellSize of 100 it is 10. With a viewport of 50 the division gives 0, so 1 is returned.
        if (cellSize != 0) {
            int count = i / cellSize;
            if (count >= 1) {
                return count;
            }
        }
        return 1;
    }

    @Override
    public final boolean hasVisibleItems() {
        return !this.layoutAdapter.layoutInfo().visibleItems.isEmpty();
    }

    @Override
    public final int scrollIndex() {
        // The scroll index comes from the scroll position's state, not from layoutInfo.
        return this.layoutAdapter.scrollPosition.indexState.getIntValue();
    }
}
