package unnamed

import kotlinx.coroutines.CoroutineScope

// Mode 0 moves to the previous item, mode 1 to the next one, any other mode runs the default-priority task.
suspend fun CoroutineScope.trackNavigationCoroutine(navigator: LazyListMeasure, mode: Int) {
    when (mode) {
        0 -> {
            // At index 0 nothing moves, so the index stays at or above 0.
            if (navigator.position.currentIndex.intValue() - 1 >= 0) {
                navigator.scrollTo(navigator.position.currentIndex.intValue() - 1)
            }
        }
        1 -> {
            // At the last item nothing moves, so the index stays below itemCount.
            if (navigator.position.currentIndex.intValue() + 1 < navigator.itemCount()) {
                navigator.scrollTo(navigator.position.currentIndex.intValue() + 1)
            }
        }
        else -> {
            val task = SuspendTask(2, 1, null)
            navigator.runOnDispatcher(TaskPriority.Default, task)
        }
    }
}
