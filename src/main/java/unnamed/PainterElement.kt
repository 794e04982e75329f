/*
 * Builds and updates the PainterNode behind a painter modifier, always with sizeToIntrinsics set
 * to true. create makes a fresh node, while update copies every property onto an existing one.
 * update asks for a new measure only when the intrinsic size changes, but always asks for a
 * redraw.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement

/**
 * Node Element to support Painters that is unmeasured and laid out aligned while drawn
 * scaled as requested.
 */
private data class PainterElement(
  val painter: Painter,
  val alignment: Alignment,
  val contentScale: ContentScale,
  val alpha: Float,
  val colorFilter: ColorFilter?,
) : ModifierNodeElement<PainterNode>() {
  override fun create() = PainterNode(
    painter,
    sizeToIntrinsics = true,
    alignment,
    contentScale,
    alpha,
    colorFilter,
  )

  override fun update(node: PainterNode) {
    // For example, swapping a 24x24 painter for another 24x24 skips remeasuring, while 24x24 to
    // 48x48 triggers it; a node not sizing to intrinsics also counts as changed.
    val sizeChanged = !(
      node.sizeToIntrinsics && node.painter.intrinsicSize == painter.intrinsicSize
    )
    node.painter = painter
    node.sizeToIntrinsics = true
    node.alignment = alignment
    node.contentScale = contentScale
    node.alpha = alpha
    node.colorFilter = colorFilter
    if (sizeChanged) {
      node.invalidateMeasurement()
    }
    // Redraw is always requested, since alpha, color filter or painter content may differ even
    // when the size does not.
    node.invalidateDraw()
  }

  // sizeToIntrinsics is always true, yet still takes part in hashCode and toString.
  override fun hashCode(): Int {
    var result = painter.hashCode()
    result = 31 * result + true.hashCode()
    result = 31 * result + alignment.hashCode()
    result = 31 * result + contentScale.hashCode()
    result = 31 * result + alpha.hashCode()
    result = 31 * result + (colorFilter?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String =
    "PainterElement(painter=$painter, sizeToIntrinsics=true, alignment=$alignment, contentScale=$contentScale" +
      ", alpha=$alpha, colorFilter=$colorFilter)"
}
