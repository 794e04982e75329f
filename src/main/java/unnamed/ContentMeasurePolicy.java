/*
 * Measure policy that sizes itself to its largest child. Each child is measured with the incoming
 * constraints. The layout takes the largest width and the largest height, and the four intrinsic
 * queries each return the largest child answer. The measured size is also packed into one long and
 * written to the holder's shared state. Once a lookahead pass has run, later ordinary passes stop
 * overwriting that state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ContentMeasurePolicy implements MeasurePolicy {
    /**
     * Set on the first lookahead pass and never cleared in this class; while it is true, only
     * lookahead passes update the state.
     */
    public boolean measured;
    public final BoxHolder holder;

    public ContentMeasurePolicy(BoxHolder holder) {
        this.holder = holder;
    }

    @Override
    public final int a(IntrinsicMeasureScope scope, List measurables, int dimension) {
        // With no children the intrinsic size is 0. Otherwise the result is the largest q value
        // across children; for example, answers of 10, 40 and 25 give 40.
        if (measurables.isEmpty()) {
            return 0;
        }
        int max = ((Measurable) measurables.get(0)).q(dimension);
        int lastIndex = measurables.size() - 1;
        for (int index = 1; index <= lastIndex; index++) {
            int value = ((Measurable) measurables.get(index)).q(dimension);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public final MeasureResult measure(MeasureScope scope, List measurables, long constraints) {
        MutableState state = this.holder.state;
        // Sized to the child count because exactly one placeable is added per child.
        ArrayList placeables = new ArrayList<>(measurables.size());
        int size = measurables.size();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int index = 0; index < size; index++) {
            Placeable placeable = ((Measurable) measurables.get(index)).measure(constraints);
            maxWidth = Math.max(maxWidth, placeable.width);
            maxHeight = Math.max(maxHeight, placeable.height);
            placeables.add(placeable);
        }

        // Width goes in the high 32 bits, height in the low 32 bits
        if (scope.isLookingAhead()) {
            this.measured = true;
            // Packing example: width 100 and height 50 give (100L << 32) | 50. Masking the height
            // with 0xffffffffL stops a negative int from filling the high bits.
            state.setValue(new PackedSize(maxHeight & 0xffffffffL | (long) maxWidth << 32));
        } else if (!this.measured) {
            state.setValue(new PackedSize(maxHeight & 0xffffffffL | (long) maxWidth << 32));
        }

        PlacementList placementBlock = new PlacementList(1, placeables);
        // The layout is as large as the widest and the tallest child and reports no alignment
        // lines.
        return scope.layout(maxWidth, maxHeight, EmptyAlignmentLines.INSTANCE, placementBlock);
    }

    @Override
    public final int e(IntrinsicMeasureScope scope, List measurables, int dimension) {
        // Same largest-child rule as a, applied to O.
        if (measurables.isEmpty()) {
            return 0;
        }
        int max = ((Measurable) measurables.get(0)).O(dimension);
        int lastIndex = measurables.size() - 1;
        for (int index = 1; index <= lastIndex; index++) {
            int value = ((Measurable) measurables.get(index)).O(dimension);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public final int d(IntrinsicMeasureScope scope, List measurables, int dimension) {
        // Same largest-child rule, applied to c.
        if (measurables.isEmpty()) {
            return 0;
        }
        int max = ((Measurable) measurables.get(0)).c(dimension);
        int lastIndex = measurables.size() - 1;
        for (int index = 1; index <= lastIndex; index++) {
            int value = ((Measurable) measurables.get(index)).c(dimension);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public final int c(IntrinsicMeasureScope scope, List measurables, int dimension) {
        // Same largest-child rule, applied to n.
        if (measurables.isEmpty()) {
            return 0;
        }
        int max = ((Measurable) measurables.get(0)).n(dimension);
        int lastIndex = measurables.size() - 1;
        for (int index = 1; index <= lastIndex; index++) {
            int value = ((Measurable) measurables.get(index)).n(dimension);
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
