/*
 * Creates a j43 node that holds the animator. On update, it swaps in the new animator only when it
 * differs and node.a.n is true. Equality, hashCode and toString all go through animator alone.
 */
package unnamed

internal class DisplayingDisappearingItemsElement(
    val animator: a20
) : qj7<j43>() {

    override fun a(): j43 {
        val node = j43()
        node.o = this.animator
        return node
    }

    override fun b(node: j43) {
        val current = node.o
        val next = this.animator
        // The animator is only swapped while the node is attached; the old one is reset first.
        if (current != next && node.a.n) {
            val previous = node.o
            previous.B()
            previous.e = null
            next.e = node
            node.o = next
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is DisplayingDisappearingItemsElement) {
            return false
        } else if (this.animator != other.animator) {
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        return this.animator.hashCode()
    }

    override fun toString(): String {
        return "DisplayingDisappearingItemsElement(animator=" + this.animator + ")"
    }

}
