/*
 * Creates and updates a CallbackModifierNode that holds block, setting lastPackedValue to the same
 * fixed packed value both on creation and on each update. Two elements are equal only when they
 * hold the very same block instance.
 */
package unnamed

internal class CallbackModifierElement(
    val block: Function1<*, *>
) : qj7<CallbackModifierNode>() {


    override fun a(): CallbackModifierNode {
        val node = CallbackModifierNode()
        node.onSizeConstraintsChanged = this.block
        node.lastPackedValue = -9223372034707292160L // 0x8000000080000000: Int.MIN_VALUE in both 32-bit halves
        return node
    }

    override fun b(node: CallbackModifierNode) {
        node.onSizeConstraintsChanged = this.block
        node.lastPackedValue = -9223372034707292160L // 0x8000000080000000: Int.MIN_VALUE in both 32-bit halves
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is CallbackModifierElement) {
            return false
        } else if (this.block !== other.block) {
            // Identity, not equals, is compared, so two separate lambda instances with the same
            // code still count as different elements.
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        return this.block.hashCode()
    }
}
