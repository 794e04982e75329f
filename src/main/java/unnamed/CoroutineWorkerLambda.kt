/*
 * Wraps a CoroutineWorker's getForegroundInfo (kind 0) or doWork (any other kind) as a
 * two-argument suspending lambda. invoke calls create to get a fresh instance bound to the
 * caller's continuation, then runs invokeSuspend. invokeSuspend starts the worker method with this
 * instance as its continuation and returns either its result or the suspension marker.
 */
package unnamed

import androidx.work.CoroutineWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class CoroutineWorkerLambda(
  val worker: CoroutineWorker,
  completion: Continuation<Unit>?,
  val kind: Int,
) : SuspendLambdaBase(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

  /**
   * 0 before the worker call starts, 1 once it has begun.
   */
  var label = 0

  /**
   * The scope value is ignored; only the worker, completion and kind go into the new instance.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
    when (kind) {
      0 -> CoroutineWorkerLambda(worker, completion as Continuation<Unit>, 0)
      else -> CoroutineWorkerLambda(worker, completion as Continuation<Unit>, 1)
    }

  override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
    when (kind) {
      0 -> (create(scope, continuation) as CoroutineWorkerLambda).invokeSuspend(Unit)
      else -> (create(scope, continuation) as CoroutineWorkerLambda).invokeSuspend(Unit)
    }

  // The suspending worker call gets this object as its continuation, so a suspension resumes here at label 1
  override fun invokeSuspend(result: Any?): Any? = when (kind) {
    0 -> {
      when (label) {
        0 -> {
          ResultUtils.throwOnFailure(result)
          label = 1
          (worker::getForegroundInfo).startCoroutineUninterceptedOrReturn(this)
        }
        // Reached when the worker call suspended and was resumed; the resumed value is the final
        // result, and a failure is rethrown first.
        1 -> {
          ResultUtils.throwOnFailure(result)
          result
        }
        else -> {
          CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
          null
        }
      }
    }
    else -> {
      when (label) {
        0 -> {
          ResultUtils.throwOnFailure(result)
          label = 1
          (worker::doWork).startCoroutineUninterceptedOrReturn(this)
        }
        1 -> {
          ResultUtils.throwOnFailure(result)
          result
        }
        else -> {
          CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
          null
        }
      }
    }
  }
}
