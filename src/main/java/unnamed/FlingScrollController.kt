/*
 * Drives scrolling and flings along one axis. A scroll delta goes through the parent's pre-scroll,
 * then the main-axis handler, then a reflective scroll-changed notice to the host view tree, then
 * the parent's post-scroll. Packed Long values hold two floats, and the axis helpers read the
 * upper 32 bits as horizontal and the lower 32 bits as vertical. isFlinging is true only while a
 * fling scroll block runs.
 */
package unnamed

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2

class FlingScrollController(
    var scrollState: ItemKey,
    var flingBehavior: NativeFlingBehavior?,
    var overscrollEffect: OverscrollHolder?,
    var orientation: Orientation2,
    var isReversed: Boolean,
    var scrollableDelegate: ScrollableDelegate,
    val viewHolder: ElementNode,
    val scrollConfig: ScrollConfig
) {
    var isFlinging: Boolean = false
    var pendingScrolls: Int = 1
    var flingCallback: ScrollHandler = EmptyScrollHandler
    val nestedScope = ControllerScrollScope(this)
    val scrollAction = ScrollAction(13, this)

    suspend fun runScrollBlock(priority: ScrollPriority, block: suspend ScrollHandler.() -> Unit) {
        scrollState.scroll(priority, ScopedScrollBlock(this, block, null, 0))
    }

    // Reads the main-axis half of a packed pair of floats.
    fun toAxisFloat(l: Long): Float {
        // Inverse of toPackedVector: packing 3f horizontally puts its bits in the upper half, and
        // reading them back gives 3f.
        val value = if (orientation == Orientation2.Horizontal) l shr 32 else l and 0xFFFFFFFFL
        return Float.fromBits(value.toInt())
    }

    fun negateIfReversed(l: Long): Long = if (isReversed) Offsets.times(l, -1f) else l

    fun negateFloatIfReversed(f: Float): Float = if (isReversed) f * -1f else f

    // Packs the value into the main-axis half, leaving the cross axis at zero.
    fun toPackedVector(f: Float): Long {
        // Both 0f and -0f compare equal to 0.0f, so either returns 0L and a negative zero loses
        // its sign.
        return if (f == 0.0f) 0L
        else if (orientation == Orientation2.Horizontal) {
            val f0bits = f.toRawBits().toLong() shl 32
            val f1bits = 0f.toRawBits().toLong() and 0xFFFFFFFFL
            f0bits or f1bits
        } else {
            val f0bits = 0f.toRawBits().toLong() shl 32
            // The mask stops a negative float's sign bit, extended by toLong, from filling the
            // upper half.
            val f1bits = f.toRawBits().toLong() and 0xFFFFFFFFL
            f0bits or f1bits
        }
    }

    /**
     * Picks the dominant axis by angle. When the vertical size is at least the horizontal one
     * (angle of 45 degrees or more), it returns the vertical part for a vertical controller and 0
     * otherwise. Example: x=1, y=3 gives atan2(3, 1), about 71.6 degrees, so a horizontal
     * controller returns 0.
     */
    fun getMainAxisComponent(l: Long): Float {
        val lowerBits = l and 0xFFFFFFFFL
        val f0bits = Float.fromBits(lowerBits.toInt())
        val higherBits = l shr 32
        val f1bits = Float.fromBits(higherBits.toInt())
        val angle = atan2(abs(f0bits), abs(f1bits))

        return if (angle >= (0.25 * PI).toFloat()) {
            if (orientation == Orientation2.Vertical) f0bits else 0f
        } else {
            if (orientation == Orientation2.Horizontal) f1bits else 0f
        }
    }

    fun canScrollFurther(): Boolean {
        // A null fling behavior counts as not in progress.
        return scrollState.canScrollForward() || scrollState.canScrollBackward() || flingBehavior?.isInProgress() == true
    }

    /**
     * Returns the total consumed: the parent's pre-scroll share, plus the handler's consumption
     * (sign restored when reversed and packed on the main axis), plus the parent's post-scroll
     * result.
     */
    fun dispatchScroll(handler: ScrollHandler, offset: Long, i: Int): Long {
        val parent = scrollableDelegate.dispatcherNode?.parentNode()
        // With no parent node, nothing is taken before the handler runs.
        val lastScroll = parent?.preScroll(i, offset) ?: 0L

        val scroll = Offsets.minus(offset, lastScroll)

        val rawAvailable = negateIfReversed(
            toPackedVector(
                handler.scrollBy(
                    toAxisFloat(
                        negateIfReversed(
                            if (orientation == Orientation2.Horizontal) {
                                Offsets.copy(scroll, 1, 0.0f)
                            } else {
                                Offsets.copy(scroll, 2, 0.0f)
                            }
                        )
                    )
                )
            )
        )

        val view = viewHolder
        if (view.isAttached) {
            val viewTreeObserver = (NodeViews.requireView(view) as HostView).viewTreeObserver
            // The method is cached on HostView after the first successful lookup, and a failed
            // lookup is tried again on the next scroll.
            try {
                if (HostView.scrollChangedMethod == null) {
                    val method = viewTreeObserver.javaClass.getDeclaredMethod("dispatchOnScrollChanged")
                    method.isAccessible = true
                    HostView.scrollChangedMethod = method
                }
                HostView.scrollChangedMethod?.invoke(viewTreeObserver)
            } catch (e: Exception) {
                // Failures of the reflective call are ignored.
            }
        }

        // The part of the delta the handler left unused, which is offered to the parent's
        // post-scroll.
        val available = Offsets.minus(scroll, rawAvailable)

        val effect = scrollableDelegate.dispatcherNode?.parentNode()?.postScroll(i, rawAvailable, available) ?: 0L
        val dispatchedScroll = Offsets.plus(lastScroll, rawAvailable)
        return Offsets.plus(dispatchedScroll, effect)
    }

    suspend fun animateFling(velocity: Long, force: Boolean) {
        // With force set and a WrapperHolder overscroll effect, no fling runs at all.
        if (force && overscrollEffect is WrapperHolder) return

        val axisVelocity = PackedVelocity.copy(velocity, 0f, 0f, if (orientation == Orientation2.Horizontal) 1 else 2)
        val fling = FlingAction(this, null)

        val behavior = flingBehavior
        // The behavior runs the fling only while scrolling can go further or a fling is in
        // progress; otherwise the FlingAction gets the axis velocity directly.
        if (behavior != null && canScrollFurther()) {
            behavior.applyFling(axisVelocity, fling)
            return
        }
        fling(axisVelocity)
    }

    suspend fun awaitLength(velocity: Long): PackedVelocity {
        val pendingState = LongHolder()
        pendingState.value = velocity
        isFlinging = true

        try {
            runScrollBlock(ScrollPriority.Default, FlingScrollBlock(this, pendingState, velocity, null))
        } finally {
            isFlinging = false
        }

        // Holds whatever the block stored, which is the incoming velocity if the block never wrote
        // to it.
        return PackedVelocity(pendingState.value)
    }
}
