/*
 * Dispatches on caseIndex to one of twelve bulk actions and settles the Promise2 with the outcome.
 * Cases 0 to 4 and the fallback act on controller.manager; cases 5 to 10 act on
 * controller.uploadManager.value. Most branches pass a coroutine object to withContext with sq2.a,
 * wait for it, then hand its result to resolve, resolveMap or resolveList; case 0 and the fallback
 * call the manager directly. Any Exception, including a failed cast of a returned value, is logged
 * at ERROR with its message and passed to reject under an error code used by no other branch.
 */
package unnamed

import kotlinx.coroutines.withContext

// Runs one bulk download or upload operation, selected by caseIndex, and settles the callback with its outcome.
class BulkTaskActionRunner(
    private val controller: TaskManager,
    private val callback: Promise2,
    private val caseIndex: Int
) {

    /**
     * Must run inside a coroutine, since each withContext call suspends until its block finishes.
     * The catch blocks take Exception, which includes CancellationException, so a cancellation
     * while waiting is logged and rejected like any other failure; Throwables that are not
     * Exceptions escape uncaught.
     */
    suspend fun invokeSuspend() {
        // Any value outside 0 to 10, negatives included, falls to the else branch; for example,
        // caseIndex 11 or -1 returns the download task list.
        when (caseIndex) {
            0 -> {
                try {
                    // Runs on the caller's context with no withContext switch; the success log
                    // comes before resolve, so a throwing log call also ends in a reject.
                    controller.manager.retryAllFailed()
                    controller.log(LogLevel2.INFO, "retryAllFailedDownloadFileTasks", "All retries initiated", null)
                    callback.resolve(null)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "retryAllFailedDownloadFileTasks", "Retry all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("RETRY_ALL_ERROR", e.message, e)
                }
            }

            1 -> {
                try {
                    // Only the last constructor argument differs from case 2: 0 here, 1 there.
                    val result = withContext(
                        sq2.a,
                        DownloadTaskStateLambda(
                            controller.manager,
                            null,
                            0
                        )
                    )
                    // The nullable cast lets a null result reach resolveMap unchanged, while a
                    // non-null result that is not a Map throws ClassCastException, caught below as
                    // PAUSE_ALL_ERROR. Cases 1 to 3 write no success log, unlike cases 6 to 8.
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "pauseAllDownloadTasks", "Pause all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("PAUSE_ALL_ERROR", e.message, e)
                }
            }

            2 -> {
                try {
                    val result = withContext(
                        sq2.a,
                        DownloadTaskStateLambda(
                            controller.manager,
                            null,
                            1
                        )
                    )
                    // Same nullable Map cast as case 1; a mismatch is rejected as
                    // RESUME_ALL_ERROR.
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "resumeAllDownloadTasks", "Resume all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("RESUME_ALL_ERROR", e.message, e)
                }
            }

            3 -> {
                try {
                    // The same coroutine class as case 8, here built with the download manager
                    // instead of the upload manager.
                    val result = withContext(
                        sq2.a,
                        UploadCancelCoroutine(
                            controller.manager,
                            null
                        )
                    )
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "cancelAllDownloadTasks", "Cancel all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("CANCEL_ALL_ERROR", e.message, e)
                }
            }

            4 -> {
                try {
                    // The value returned by withContext is discarded; the branch logs and resolves
                    // with null only once the block completes.
                    withContext(
                        sq2.a,
                        CoroutineTask2(
                            controller.manager,
                            null,
                            3
                        )
                    )
                    controller.log(LogLevel2.INFO, "clearAllDownloadTasks", "All download tasks cleared", null)
                    callback.resolve(null)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "clearAllDownloadTasks", "Failed to clear download tasks",
                        mapOf("error" to e.message)
                    )
                    callback.reject("CLEAR_ERROR", e.message, e)
                }
            }

            5 -> {
                try {
                    // controller.uploadManager.value is read when the branch runs, as in every
                    // case from 5 to 10. UploadManagerLambda gets 1 here, while case 10 passes 0
                    // and ignores the result.
                    val tasks = withContext(
                        sq2.a,
                        UploadManagerLambda(
                            controller.uploadManager.value,
                            null,
                            1
                        )
                    )
                    // The Iterable cast does not check element types, so a non-Iterable result
                    // fails here, but a non-TaskRecordCopy element fails only when map reaches it;
                    // both end as UPLOAD_QUERY_ERROR. Records go through downloadTaskStatsToMap,
                    // not the downloadTaskToMap used by the fallback branch.
                    val resultList = (tasks as Iterable<TaskRecordCopy>).map { controller.downloadTaskStatsToMap(it) }
                    // The count is taken after conversion, so an empty collection logs count 0 and
                    // resolves an empty list.
                    controller.log(
                        LogLevel2.DEBUG,
                        "getAllUploadTasks",
                        "Fetched upload tasks",
                        mapOf("count" to resultList.size)
                    )
                    callback.resolveList(resultList as ArrayList<*>)
                } catch (e: Exception) {
                    controller.log(LogLevel2.ERROR, "getAllUploadTasks", "Query failed", mapOf("error" to e.message))
                    callback.reject("UPLOAD_QUERY_ERROR", e.message, e)
                }
            }

            6 -> {
                try {
                    val result = withContext(
                        sq2.a,
                        PauseAllUploadsLambda(
                            controller.uploadManager.value,
                            null
                        )
                    )
                    // Cases 6 to 8 log success before resolving, so the log entry always comes
                    // before the result reaches the caller.
                    controller.log(LogLevel2.INFO, "pauseAllUploadTasks", "All upload tasks paused", null)
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "pauseAllUploadTasks", "Pause all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("UPLOAD_PAUSE_ALL_ERROR", e.message, e)
                }
            }

            7 -> {
                try {
                    val result = withContext(
                        sq2.a,
                        ResumeAllUploadsLambda(
                            controller.uploadManager.value,
                            null
                        )
                    )
                    controller.log(LogLevel2.INFO, "resumeAllUploadTasks", "All upload tasks resumed", null)
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "resumeAllUploadTasks", "Resume all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("UPLOAD_RESUME_ALL_ERROR", e.message, e)
                }
            }

            8 -> {
                try {
                    val result = withContext(
                        sq2.a,
                        UploadCancelCoroutine(
                            controller.uploadManager.value,
                            null
                        )
                    )
                    controller.log(LogLevel2.INFO, "cancelAllUploadTasks", "All upload tasks cancelled", null)
                    callback.resolveMap(result as Map<*, *>?)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "cancelAllUploadTasks", "Cancel all failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("UPLOAD_CANCEL_ALL_ERROR", e.message, e)
                }
            }

            9 -> {
                try {
                    // As in case 4, the result is discarded and the branch resolves with null
                    // after the block completes.
                    withContext(
                        sq2.a,
                        CoroutineWorker2(
                            controller.uploadManager.value,
                            null,
                            8
                        )
                    )
                    controller.log(LogLevel2.INFO, "retryAllFailedUploadFileTasks", "All upload retries initiated", null)
                    callback.resolve(null)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "retryAllFailedUploadFileTasks", "Retry all uploads failed",
                        mapOf("error" to e.message)
                    )
                    callback.reject("RETRY_ALL_UPLOADS_ERROR", e.message, e)
                }
            }

            10 -> {
                try {
                    withContext(
                        sq2.a,
                        UploadManagerLambda(
                            controller.uploadManager.value,
                            null,
                            0
                        )
                    )
                    controller.log(LogLevel2.INFO, "clearAllUploadTasks", "All upload tasks cleared", null)
                    callback.resolve(null)
                } catch (e: Exception) {
                    controller.log(
                        LogLevel2.ERROR, "clearAllUploadTasks", "Failed to clear upload tasks",
                        mapOf("error" to e.message)
                    )
                    callback.reject("CLEAR_UPLOAD_TASKS_ERROR", e.message, e)
                }
            }

            else -> {
                try {
                    // Unlike case 5, this listing runs without withContext, and the count is
                    // logged from the raw task list before each task is converted by
                    // downloadTaskToMap.
                    val tasks = controller.manager.getAllTasks()
                    controller.log(
                        LogLevel2.DEBUG,
                        "getAllDownloadTasks",
                        "Fetched download tasks",
                        mapOf("count" to tasks.size)
                    )
                    val resultList = tasks.map { controller.downloadTaskToMap(it) }
                    callback.resolveList(resultList as ArrayList<*>)
                } catch (e: Exception) {
                    controller.log(LogLevel2.ERROR, "getAllDownloadTasks", "Query failed", mapOf("error" to e.message))
                    callback.reject("QUERY_ERROR", e.message, e)
                }
            }
        }
    }
}
