/*
 * Geometry helpers for laid-out nodes that work on 64-bit values packing two 32-bit halves.
 * containsPoint tests a point against the node's box, placed at its text layout's root position.
 * addSelectionRects finds a cursor rectangle for the selection end and maps its top-left corner to
 * root coordinates. It then pushes the result to the draw context's output, but only while that
 * context is still current.
 */
package unnamed;

public abstract class LayoutHitTest {

    // Checks whether the point lies inside the node's bounds in root coordinates.
    public static final boolean containsPoint(LayoutNode node, long point) {
        // Both the node and its text layout tail must be attached; otherwise the result is false
        // and nothing is measured.
        if (node.state.attached) {
            TextLayout textLayout = (TextLayout) LayoutUtils.requireHost(node).chain.inner;
            if (textLayout.tail.attached) {
                long textOffset = textLayout.localToRoot(0L);
                float textStartX = Float.intBitsToFloat((int) (textOffset >> 32));
                float textStartY = Float.intBitsToFloat((int) (textOffset & 0xFFFFFFFF));

                long nodeSize = node.size; // packed width (high bits) and height (low bits)
                // The size halves are plain ints converted to float, unlike the offsets and the
                // point, whose halves are raw float bits.
                float nodeWidth = (int) (nodeSize >> 32);
                float nodeHeight = (int) (nodeSize & 0xFFFFFFFF);

                float textEndX = textStartX + nodeWidth;
                float textEndY = textStartY + nodeHeight;

                float pointX = Float.intBitsToFloat((int) (point >> 32));
                float pointY = Float.intBitsToFloat((int) (point & 0xFFFFFFFF));

                // Edges are inclusive. With a start of (10, 20) and a size of 100 by 50, the point
                // (110, 70) is inside, while (110.5, 70) is not.
                return (textStartX <= pointX && pointX <= textEndX) &&
                        (textStartY <= pointY && pointY <= textEndY);
            }
        }
        return false;
    }

    public static void addSelectionRects(SelectionRequest request, TextRun textRun,
                                         LineList lineList, Matrix2 transform,
                                         DrawContext context, boolean includeStart,
                                         Cursor2 cursor) {
        // When includeStart is false, nothing is computed or updated.
        if (includeStart) {
            int adjustedIndex = IndexMapper.end(request.selection);
            int localIndex = cursor.toTransformed(adjustedIndex);

            Rect2 selectionRect;
            // An index at or past the text end falls back to the previous character's rectangle,
            // so with text length 5 an index of 5 uses cursorRect(4). Empty text at index 0 gets a
            // rectangle from (0, 0) to (1, line height).
            if (localIndex < lineList.input.text.value.length()) {
                selectionRect = lineList.cursorRect(localIndex);
            } else if (localIndex != 0) {
                selectionRect = lineList.cursorRect(localIndex - 1);
            } else {
                long lineMetrics = TextStyles.measureDefault(textRun.style, textRun.density, textRun.fontResolver);
                // The height comes from the low 32 bits read as an int, not as float bits.
                selectionRect = new Rect2(0.0f, 0.0f, 1.0f, (int) (lineMetrics & 0xFFFFFFFF));
            }

            // Offsets and sizes are packed as x (high 32 bits) and y (low 32 bits).
            float left = selectionRect.left;
            float top = selectionRect.top;
            long topLeftLong = (long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(top) & 0xFFFFFFFFL;
            long transformedTopLeftLong = transform.localToRoot(topLeftLong);

            float transformedLeft = Float.intBitsToFloat((int) (transformedTopLeftLong >> 32));
            float transformedTop = Float.intBitsToFloat((int) (transformedTopLeftLong & 0xFFFFFFFF));
            // Only the top-left corner goes through the transform, so the size stays the
            // untransformed width and height.
            long size = (long) Float.floatToRawIntBits(selectionRect.right - left) << 32 |
                    Float.floatToRawIntBits(selectionRect.bottom - top) & 0xFFFFFFFFL;
            long position = (long) Float.floatToRawIntBits(transformedLeft) << 32 |
                    Float.floatToRawIntBits(transformedTop) & 0xFFFFFFFFL;

            Rect2 rect = RectFactory.fromOffsetAndSize(position, size);
            DrawContext current = (DrawContext) context.holder.ref.get();
            // The update is skipped when the holder now refers to another context, so a stale
            // context does not overwrite the output.
            if (BooleanDefaults.areEqual(current, context)) {
                context.output.update(rect);
            }
        }
    }

}
