/*
 * Bridges a callback-based download into a coroutine. Invoking it stores a new download call on
 * the task and enqueues it with a callback that holds the task, a shared flag and the
 * continuation. Cancellation hands the task to a TaskAction.
 */
package unnamed

import expo.modules.filesystem.FileSystemDownloadTask
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

// Suspends until the download call reports back through its callback.
internal class FileDownloadTask(
    private val task: FileSystemDownloadTask,
    private val source: TextPathContext,
    private val callback: FileRecordRepository,
    private val overwrite: Boolean,
    private val timeoutMillis: Long
) {
    suspend operator fun invoke(): Any? = suspendCancellableCoroutine { cont ->
        val resumed = AtomicBoolean(false)

        val call = DownloadCall(FileSystemDownloadTask.j, source, false)
        task.c = call
        call.enqueue(DownloadCallback(task, resumed, cont, callback, overwrite, timeoutMillis))

        cont.invokeOnCancellation(TaskAction(18, task))
    }

    companion object {
        @JvmStatic
        fun resumeOnce(
            resumed: AtomicBoolean,
            continuation: CancellableContinuation<Any?>,
            error: CodedException
        ) {
            // Later callers find the flag already set and do nothing, so resumeOnce cannot resume
            // the continuation a second time.
            if (resumed.compareAndSet(false, true)) {
                continuation.resumeWithException(error)
            }
        }
    }
}
