/*
 * Builds an ElementNode from the five fields and reapplies them to an existing node on update;
 * data-class equality compares all five.
 */
package unnamed

internal data class NodeElement(
    val target: ItemKey,
    val direction: ScrollAxis,
    val reverse: Boolean,
    val wrap: Boolean,
    val owner: FlowListener?,
): PainterNodeElement() {
    override fun create(): PainterNode {
        return ElementNode(null, null, null, owner, direction, target, reverse, wrap)
    }

    override fun update(node: PainterNode) {
        (node as ElementNode).update(null, null, null, owner, direction, target, reverse, wrap)
    }
}
