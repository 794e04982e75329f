/*
 * Pauses (kind 0) or resumes (any other kind) every download task of the owner. It reports which
 * ids changed, which were already in the wanted state and which failed. invoke builds a fresh
 * instance through create and runs invokeSuspend, which loads the task list and then walks it one
 * task at a time. Before each suspending pause or resume call, the lists, the iterator and the
 * current task are copied into fields and label is set to 2. A resumption at label 2 can then
 * rebuild the loop and continue with the next task. The owner is notified once the walk ends.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class DownloadTaskStateLambda(
  val owner: DownloadManager2,
  completion: Continuation<Unit>?,
  val kind: Int,
) : SuspendLambdaBase(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

  /**
   * doneIds, alreadyIds, errorList, iterator and currentTask hold the loop state only while a
   * pause or resume call is suspended; label 2 copies them back into locals.
   */
  var doneIds: MutableList<Any?>? = null
  var alreadyIds: MutableList<Any?>? = null
  var errorList: MutableList<Any?>? = null
  var iterator: Iterator<*>? = null
  var currentTask: DownloadTask2? = null
  /**
   * 0: load tasks, 1: tasks arrived after loadTasks suspended, 2: a pause or resume call finished
   * after suspending.
   */
  var label = 0

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
    when (kind) {
      0 -> DownloadTaskStateLambda(owner, completion as Continuation<Unit>, 0)
      else -> DownloadTaskStateLambda(owner, completion as Continuation<Unit>, 1)
    }

  override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
    when (kind) {
      0 -> (create(scope, continuation) as DownloadTaskStateLambda).invokeSuspend(Unit)
      else -> (create(scope, continuation) as DownloadTaskStateLambda).invokeSuspend(Unit)
    }

  override fun invokeSuspend(result: Any?): Any? =
    when (kind) {
      0 -> invokeSuspend0(result)
      else -> invokeSuspend1(result)
    }

  // Pauses every active task; the loop state lives in fields while a pause call is suspended
  private fun invokeSuspend0(result: Any?): Any? {
    val paused: MutableList<Any?>
    val already: MutableList<Any?>
    val errors: MutableList<Any?>
    val tasks: Iterator<*>
    var task: DownloadTask2? = null
    var failure: Exception? = null
    // 0: next task, 1: record success, 2: record failure
    var step: Int
    when (label) {
      // Whether loadTasks finished at once or after suspending, the walk starts with three empty
      // result lists.
      0, 1 -> {
        val loaded: Any?
        if (label == 0) {
          ResultUtils.throwOnFailure(result)
          label = 1
          loaded = owner.loadTasks(this)
          if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        } else {
          ResultUtils.throwOnFailure(result)
          loaded = result
        }
        paused = ArrayList()
        already = ArrayList()
        errors = ArrayList()
        tasks = (loaded as List<*>).iterator()
        step = 0
      }
      2 -> {
        task = currentTask
        tasks = iterator!!
        errors = errorList!!
        already = alreadyIds!!
        paused = doneIds!!
        // A failed pause arrives as a failure result; it is caught here and recorded as an error
        // entry instead of ending the whole walk.
        step = try {
          ResultUtils.throwOnFailure(result)
          1
        } catch (e: Exception) {
          failure = e
          2
        }
      }
      else -> {
        CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
        return null
      }
    }
    while (true) {
      when (step) {
        0 -> {
          // Example: with one task downloading, one paused and a third in any other status, the
          // walk ends with one paused id, one already-paused id and no errors, because unmatched
          // statuses are skipped.
          if (!tasks.hasNext()) {
            owner.onTasksUpdated()
            return mapOf(
              "pausedTaskIds" to paused,
              "alreadyPausedIds" to already,
              "errors" to errors
            )
          }
          val next = tasks.next() as DownloadTask2
          task = next
          val id = next.id
          when (next.status) {
            "downloading", "pending", "fetching", "waiting_for_wifi" -> {
              // Fields are written before the call because a suspended pauseTask resumes this
              // object at label 2, when the locals are gone; a call that returns at once goes
              // straight to step 1.
              step = try {
                doneIds = paused
                alreadyIds = already
                errorList = errors
                iterator = tasks
                currentTask = next
                label = 2
                if (owner.pauseTask(id, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                1
              } catch (e: Exception) {
                failure = e
                2
              }
            }
            "paused", "pausing" -> already.add(id)
          }
        }
        1 -> step = try {
          paused.add(task!!.id)
          0
        } catch (e: Exception) {
          failure = e
          2
        }
        else -> {
          // A failure with no message is reported with the reason "unknown"; the walk then moves
          // on to the next task.
          errors.add(mapOf("taskId" to task!!.id, "reason" to (failure!!.message ?: "unknown")))
          step = 0
        }
      }
    }
  }

  // Resumes every paused task; the loop state lives in fields while a resume call is suspended
  private fun invokeSuspend1(result: Any?): Any? {
    val resumed: MutableList<Any?>
    val alreadyRunning: MutableList<Any?>
    val errors: MutableList<Any?>
    val tasks: Iterator<*>
    var task: DownloadTask2? = null
    var failure: Exception? = null
    // 0: next task, 1: record success, 2: record failure
    var step: Int
    when (label) {
      0, 1 -> {
        val loaded: Any?
        if (label == 0) {
          ResultUtils.throwOnFailure(result)
          label = 1
          loaded = owner.loadTasks(this)
          if (loaded === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        } else {
          ResultUtils.throwOnFailure(result)
          loaded = result
        }
        resumed = ArrayList()
        alreadyRunning = ArrayList()
        errors = ArrayList()
        tasks = (loaded as List<*>).iterator()
        step = 0
      }
      2 -> {
        task = currentTask
        tasks = iterator!!
        errors = errorList!!
        alreadyRunning = alreadyIds!!
        resumed = doneIds!!
        step = try {
          ResultUtils.throwOnFailure(result)
          1
        } catch (e: Exception) {
          failure = e
          2
        }
      }
      else -> {
        CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
        return null
      }
    }
    while (true) {
      when (step) {
        0 -> {
          if (!tasks.hasNext()) {
            // Unlike the pause walk, ending here also calls onTasksResumed before onTasksUpdated.
            owner.onTasksResumed()
            owner.onTasksUpdated()
            return mapOf(
              "resumedTaskIds" to resumed,
              "alreadyRunningIds" to alreadyRunning,
              "errors" to errors
            )
          }
          val next = tasks.next() as DownloadTask2
          task = next
          val id = next.id
          // A pending task appears in none of the three lists here, although the pause walk counts
          // it as active.
          when (next.status) {
            "downloading", "fetching", "waiting_for_wifi" -> alreadyRunning.add(id)
            "paused", "pausing" -> {
              // This follows the same save-then-call pattern as the pause walk; a resume that
              // throws synchronously goes to step 2 with its exception.
              step = try {
                doneIds = resumed
                alreadyIds = alreadyRunning
                errorList = errors
                iterator = tasks
                currentTask = next
                label = 2
                if (owner.resumeTask(id, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                1
              } catch (e: Exception) {
                failure = e
                2
              }
            }
          }
        }
        1 -> step = try {
          resumed.add(task!!.id)
          0
        } catch (e: Exception) {
          failure = e
          2
        }
        else -> {
          errors.add(mapOf("taskId" to task!!.id, "reason" to (failure!!.message ?: "unknown")))
          step = 0
        }
      }
    }
  }
}
