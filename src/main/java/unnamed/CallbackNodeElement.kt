/*
 * Wraps a draw callback as a node element: create builds a CallbackPainterNode with a fresh
 * CallbackScope, and update moves the current callback into an existing node and invalidates it.
 */
package unnamed

import androidx.compose.ui.graphics.drawscope.ContentDrawScope

internal class CallbackNodeElement(
    private val callback: (ContentDrawScope) -> Unit
) : PainterNodeElement() {
    override fun create() = CallbackPainterNode(CallbackScope(), callback)

    override fun update(node: PainterNode) {
        val painterNode = node as CallbackPainterNode
        painterNode.callback = callback
        painterNode.invalidate()
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackNodeElement) return false
        // Equality is by callback identity, consistent with hashCode, so each new lambda instance
        // counts as a changed element.
        return callback === other.callback
    }
}
