/*
 * Animates a scroll adapter toward an item index in bounded steps while the item is off screen,
 * then animates over its exact remaining offset and snaps onto it. The running flag, last
 * animation state and step counter sit in boxes shared with ScrollFlingAction. Any
 * OverscrollException raised in the try block, including from a running animation, hands control
 * to the settle phase.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.max

object ScrollUtils {
    val animationSpec = LazyValue(ValueFactory(7))

    /**
     * Scrolls towards the item at [index] in animated steps and finally snaps to it.
     * If the item is already visible, only its remaining offset is animated.
     */
    suspend fun ScrollAdapter.scrollToItem(
        index: Int,
        pageSpacing: Int,
        density: DpConverter
    ) {
        if (!(index >= 0)) {
            failPrecondition("Index should be non-negative")
        }

        try {
            // Thresholds are given in dp and converted once, so step sizes scale with density.
            val maxMainAxisVelocityPx = density.dpToPx(2500f)
            val maxFlingDistancePx = density.dpToPx(1500f)
            val minFlingResiduePx = density.dpToPx(50f)

            val isScrollInProrgess = BooleanBox(0)
            isScrollInProrgess.value = true
            val lastKnownVelocity = ValueBox(0)
            lastKnownVelocity.value = animationStateOf(0f)

            // A visible target skips stepping: the exception jumps straight to settling over its
            // current distance.
            if (isItemVisible(index)) {
                throw OverscrollException(distanceTo(index), lastKnownVelocity.value as ScrollAnimationState)
            }

            // True when the target lies after the first visible item, so steps are positive; false
            // means negative steps.
            val firstVisiblePage = index > firstVisibleItemIndex()
            val previousPageOffset = IntBox(0)
            previousPageOffset.value = 1

            // The loop ends only when the count is zero or less, when the shared flag is cleared
            // (nothing in this body clears it), or when an OverscrollException escapes.
            while (isScrollInProrgess.value) {
                val pageCount = when (kind) {
                    0 -> (state as ListScrollState).layoutInfo().totalItemsCount
                    else -> (state as PageScrollState).pageCount()
                }

                if (pageCount <= 0) break

                // Far targets are approached with a fixed step, near ones with the remaining
                // distance (at least the minimum residue)
                val target = distanceTo(index)
                // At density 1, a target distance of 800 gives max(800, 50) = 800, 30 gives 50,
                // and 4000 gives the 2500 cap. The sign comes from firstVisiblePage, not from the
                // sign of target.
                val velocityPx = if (abs(target) < maxMainAxisVelocityPx) {
                    val residue = max(abs(target).toFloat(), minFlingResiduePx)
                    if (firstVisiblePage) residue else -residue
                } else {
                    if (firstVisiblePage) maxMainAxisVelocityPx else -maxMainAxisVelocityPx
                }

                // Each step starts from a copy of the last state at value 0; a copy that still has
                // velocity runs as a sequential animation.
                val deltaState = (lastKnownVelocity.value as ScrollAnimationState).copyState(0f)
                lastKnownVelocity.value = deltaState
                val deltaReference = FloatBox()
                val isImmediate = (deltaState.velocity() as Number).toFloat() != 0f

                deltaState.runAnimation(
                    targetValue = velocityPx,
                    sequentialAnimation = isImmediate,
                    block = ScrollFlingAction(
                        this,
                        index,
                        velocityPx,
                        deltaReference,
                        isScrollInProrgess,
                        firstVisiblePage,
                        maxFlingDistancePx,
                        previousPageOffset,
                        pageSpacing,
                        lastKnownVelocity
                    )
                )

                // Counts steps from 1 and is read by the action through the shared box.
                previousPageOffset.value++
            }
        } catch (e: OverscrollException) {
            // The target item is laid out: animate over its remaining offset
            val settleState = e.animation.copyState(0f)
            val offset = e.offset.toFloat()
            val deltaReference = FloatBox()
            val isImmediate = (settleState.velocity() as Number).toFloat() != 0f
            settleState.runAnimation(
                targetValue = offset,
                sequentialAnimation = isImmediate,
                block = ScrollByDeltaAction(offset, deltaReference, this, 2)
            )
        }

        // Reached after stepping, settling or an empty list, so every path ends snapped to the
        // item.
        snapToItem(index)
    }

    /**
     * Forward: past when the first visible index is beyond the target, or equals it with a
     * positive offset; backward mirrors this. For example, going forward to 5 with first visible 5
     * and offset 12 counts as past.
     */
    fun isPastTarget(firstVisiblePage: Boolean, scope: ScrollAdapter, index: Int): Boolean {
        return if (firstVisiblePage) {
            scope.firstVisibleItemIndex() > index || scope.firstVisibleItemIndex() == index && scope.firstVisibleItemScrollOffset() > 0
        } else {
            scope.firstVisibleItemIndex() < index || scope.firstVisibleItemIndex() == index && scope.firstVisibleItemScrollOffset() < 0
        }
    }

    /**
     * Inclusive on both ends; if the last index is below the first, the range is empty and this
     * returns false.
     */
    fun ScrollAdapter.isItemVisible(index: Int): Boolean {
        return index in firstVisibleItemIndex()..lastVisibleItemIndex()
    }
}
