/*
 * Builds a FunctionNode carrying the callback and pushes the current callback into an existing
 * node on update; equality follows callback identity.
 */
package unnamed

internal class FunctionNodeElement(
    val callback: (Any) -> Any
): PainterNodeElement(){
    override fun create(): PainterNode {
        val node = FunctionNode()
        node.callback = callback
        return node

    }

    /**
     * The unchecked cast throws if given a node that is not a FunctionNode.
     */
    override fun update(node: PainterNode) {
        (node as FunctionNode).callback = callback
    }

    // Callbacks are compared by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FunctionNodeElement) return false
        return callback === other.callback
    }

    override fun hashCode(): Int = callback.hashCode()

}
