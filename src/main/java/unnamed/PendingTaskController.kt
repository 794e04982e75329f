/*
 * Turns pointer passes on the Main bounds into start and end signals on channel. Pass type 4 sends
 * a PendingTask if none is open. Pass type 5 sends that task's PendingTaskEnd and clears it.
 * Detach and reset also close an open task. channel must be assigned before any of these run.
 */
package unnamed

internal class PendingTaskController : PainterNode(), DispatcherHolder {

    lateinit var channel: FlowListener

    var pendingTask: PendingTask? = null

    override fun onPointerEvent(pass: PointerPass, bounds: PointerBounds, size: Long) {
        when (bounds) {
            PointerBounds.Main -> when (pass.type) {
                4 -> {
                    coroutineScope.launch { ensurePending() }
                }

                5 -> {
                    coroutineScope.launch { flushPending() }
                }

                else -> {}
            }

            else -> {}
        }
    }

    override fun onDetach() {
        cancelPending()
    }

    override fun onReset() {
        cancelPending()
    }

    /**
     * trySend is used here because onDetach and onReset are not suspending, so the end signal
     * cannot be sent with the suspending send.
     */
    fun cancelPending() {
        pendingTask?.let {
            channel.trySend(PendingTaskEnd(it))
        }
        pendingTask = null
    }

    suspend fun ensurePending() {
        // An already open task returns early, so repeated type-4 passes do not start a second
        // PendingTask.
        if (pendingTask != null) return
        val task = PendingTask()
        channel.send(task)
        pendingTask = task
    }

    suspend fun flushPending() {
        pendingTask?.let { task ->
            channel.send(PendingTaskEnd(task))
            pendingTask = null
        }
    }
}
