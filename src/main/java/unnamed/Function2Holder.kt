/*
 * Keeps a two-argument function in a LambdaNode. create builds the node with a FunctionNode
 * delegate whose handler is SuspendFunctionImpl(2, node), and update only swaps in the current
 * block.
 */
package unnamed

import kotlin.jvm.functions.Function2

internal class Function2Holder(
  val block: Function2<*, *, *>,
) : NodeElement() {

  override fun create(): LambdaNode {
    return LambdaNode().apply {
      function = block
      val callback = SuspendFunctionImpl(2, this)
      delegate(FunctionNode().apply {
        handler = callback
      })
    }
  }

  override fun update(node: ElementNode) {
    (node as LambdaNode).function = block
  }

  // Same block instance, not merely an equal one
  override fun equals(other: Any?): Boolean {
    return this === other || (other is Function2Holder && block === other.block)
  }

  /**
   * Equal holders share one block instance, so they also share this hash.
   */
  override fun hashCode(): Int = block.hashCode()
}
