/*
 * Small suspend helpers: requireSuccess unwraps an OperationResult or throws (cancellation as
 * OperationCanceledException, failure as CodedException 28), runCatchingResult defers to
 * suspendRunCatching, and the other two simply run the block.
 */
package unnamed

import android.os.OperationCanceledException

class SuspendRunCatching {

    suspend fun requireSuccess(block: suspend () -> OperationResult): OperationSuccess {
        return when (val result = block()) {
            is OperationSuccess -> result
            is OperationCancelled -> throw OperationCanceledException()
            is OperationFailed -> throw CodedException(28)
        }
    }

    suspend fun <T> runCatchingResult(block: suspend () -> T): Result<T> {
        return suspendRunCatching(block)
    }

    suspend fun runUnit(block: suspend () -> Any?) {
        block()
    }

    suspend fun <T> run(block: suspend () -> T): T {
        return block()
    }
}
