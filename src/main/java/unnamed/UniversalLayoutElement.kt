/*
 * Compose modifier element whose create builds a UniversalLayoutNode, while update reuses the
 * existing node and only replaces its dimensions.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement

data class UniversalLayoutElement(val dimensions: LayoutDimensions) : ModifierNodeElement<UniversalLayoutNode>() {
    override fun create() = UniversalLayoutNode().also { it.dimensions = dimensions }

    override fun update(node: UniversalLayoutNode) {
        node.dimensions = dimensions
    }
}
