/*
 * Creates PainterNodeImpl instances with no attached node, and on recycle detaches any attached
 * child before clearing the reference. All NodeFactory instances compare equal and share hash code
 * 0.
 */
package unnamed

internal class NodeFactory : PainterNodeElement() {
    override fun newInstance(): PainterNode {
        val node = PainterNodeImpl()
        node.attachedNode = null
        return node
    }

    override fun recycle(
        node: PainterNode
    ) {
        (node as PainterNodeImpl).let {
            it.attachedNode?.let { child -> it.detach(child) }
            it.attachedNode = null
            it.attachedNode = null
        }
    }

    override fun equals(other: Any?): Boolean = this === other || other is NodeFactory

    override fun hashCode(): Int = 0

}
