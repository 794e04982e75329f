/*
 * Dispatches one task command, picked by an integer code, to either the download manager or the
 * upload manager held by a TaskManager, and settles a Promise2 with the outcome. A caller builds
 * one instance per request with the task id, the promise and the code, then calls execute from a
 * coroutine. Each handler runs its operation, logs through module.log, then resolves the promise
 * with a map or null, or rejects it with its own error code. Upload actions and two download
 * actions run on Dispatchers.IO; the other download manager calls run on the caller's context.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds one request: taskId names a whole task for task-level codes and a single file task for the
 * file-level codes, and operation picks which handler execute runs.
 */
class DownloadTaskOperation(
    private val module: TaskManager,
    private val taskId: String,
    private val promise: Promise2,
    private val operation: Int,
) {

    /**
     * Runs the task operation selected by [operation].
     */
    suspend fun execute() {
        // Codes 0 through 15 each map to one handler, with download and upload handlers
        // interleaved; any other value, including negatives, falls to the else branch, so
        // operation = 16 runs cancelDownloadFileTask with taskId. A new code must be added above
        // else or it will be taken by that branch.
        when (operation) {
            0 -> getDownloadTask()
            1 -> retryFailedDownloadFileTasks()
            2 -> restartDownloadingFileTasks()
            3 -> pauseUploadTask()
            4 -> resumeUploadTask()
            5 -> cancelUploadTask()
            6 -> cancelUploadFileTask()
            7 -> pauseUploadFileTask()
            8 -> resumeUploadFileTask()
            9 -> getUploadTask()
            10 -> retryFailedUploadFileTasks()
            11 -> restartUploadingFileTasks()
            12 -> pauseDownloadTask()
            13 -> resumeDownloadTask()
            14 -> cancelDownloadTask()
            15 -> clearDownloadTask()
            else -> cancelDownloadFileTask()
        }
    }

    /**
     * 获取下载任务详情
     */
    private suspend fun getDownloadTask() {
        try {
            // getTask returns a nullable task, so a missing id is reported through the else branch
            // below rather than as an exception.
            val task = module.manager.getTask(taskId)
            if (task != null) {
                module.log(LogLevel2.DEBUG, "getDownloadTask", "Task found", mapOf("taskId" to taskId, "status" to task.status))
                // The task is converted by the module's downloadTaskToMap before resolving, so the
                // caller receives a map, not the task object.
                promise.resolveMap(module.downloadTaskToMap(task))
            } else {
                module.log(LogLevel2.WARN, "getDownloadTask", "Task not found", mapOf("taskId" to taskId))
                // No exception exists here, so the cause argument is null; NOT_FOUND is kept apart
                // from QUERY_ERROR so callers can tell a missing task from a failed lookup.
                promise.reject("NOT_FOUND", "Task not found: $taskId", null)
            }
        } catch (e: Exception) {
            // Any exception from the lookup, the logging or the map conversion lands here, and
            // each path settles the promise only once.
            module.log(LogLevel2.ERROR, "getDownloadTask", "Query failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("QUERY_ERROR", e.message, e)
        }
    }

    /**
     * 重试下载失败的文件
     */
    private suspend fun retryFailedDownloadFileTasks() {
        try {
            module.manager.retryFailedFileTasks(taskId)
            module.log(LogLevel2.INFO, "retryFailedDownloadFileTasks", "Retry initiated", mapOf("taskId" to taskId))
            // Resolving with null tells the caller only that the retry call returned without
            // throwing; no task data is sent back.
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "retryFailedDownloadFileTasks", "Retry failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("RETRY_ERROR", e.message, e)
        }
    }

    /**
     * 重新启动正在下载的文件
     */
    private suspend fun restartDownloadingFileTasks() {
        try {
            // Unlike the upload handlers, this manager call is not wrapped in withContext, so it
            // runs on whatever dispatcher called execute.
            module.manager.restartDownloadingFileTasks(taskId)
            module.log(LogLevel2.INFO, "restartDownloadingFileTasks", "Restart complete", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "restartDownloadingFileTasks", "Restart failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("RESTART_ERROR", e.message, e)
        }
    }

    /**
     * 暂停上传任务
     */
    private suspend fun pauseUploadTask() {
        try {
            // withContext suspends this coroutine until the action finishes on the IO dispatcher,
            // then hands its return value back for resolveMap.
            val result = withContext(Dispatchers.IO) {
                PauseUploadTaskAction(module.uploadManager, taskId, 0).invoke()
            }
            module.log(LogLevel2.INFO, "pauseUploadTask", "Task paused", mapOf("taskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "pauseUploadTask", "Pause failed", mapOf("taskId" to taskId, "error" to e.message))
            // Upload failures use codes prefixed with UPLOAD_, so a caller can tell them from
            // download failures sharing the same verb.
            promise.reject("UPLOAD_PAUSE_TASK_ERROR", e.message, e)
        }
    }

    /**
     * 恢复上传任务
     */
    private suspend fun resumeUploadTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                UploadTaskQueryAction(module.uploadManager, taskId, 1).invoke()
            }
            module.log(LogLevel2.INFO, "resumeUploadTask", "Task resumed", mapOf("taskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "resumeUploadTask", "Resume failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_RESUME_TASK_ERROR", e.message, e)
        }
    }

    /**
     * 取消上传任务
     */
    private suspend fun cancelUploadTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                // This action gets only the upload manager and the id, with no numeric argument,
                // unlike the neighbouring upload actions.
                CancelUploadTaskAction(module.uploadManager, taskId).invoke()
            }
            module.log(LogLevel2.INFO, "cancelUploadTask", "Task cancelled", mapOf("taskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "cancelUploadTask", "Cancel failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_CANCEL_TASK_ERROR", e.message, e)
        }
    }

    /**
     * 取消上传文件任务
     */
    private suspend fun cancelUploadFileTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                UploadFileTaskAction(module.uploadManager, taskId, 6).invoke()
            }
            // The log key is fileTaskId because this handler treats taskId as the id of a single
            // file task, not a whole task.
            module.log(LogLevel2.INFO, "cancelUploadFileTask", "File task cancelled", mapOf("fileTaskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "cancelUploadFileTask", "Cancel file task failed", mapOf("fileTaskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_CANCEL_FILE_ERROR", e.message, e)
        }
    }

    /**
     * 暂停上传文件任务
     */
    private suspend fun pauseUploadFileTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                // The map returned by the action is passed to the caller as it stands, without
                // conversion.
                UploadFileBatchAction(module.uploadManager, taskId, 13).invoke()
            }
            module.log(LogLevel2.INFO, "pauseUploadFileTask", "File task paused", mapOf("fileTaskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "pauseUploadFileTask", "Pause file task failed", mapOf("fileTaskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_PAUSE_FILE_ERROR", e.message, e)
        }
    }

    /**
     * 恢复上传文件任务
     */
    private suspend fun resumeUploadFileTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                // Resume goes through the same action class as cancelUploadFileTask, differing
                // only in the integer passed.
                UploadFileTaskAction(module.uploadManager, taskId, 7).invoke()
            }
            module.log(LogLevel2.INFO, "resumeUploadFileTask", "File task resumed", mapOf("fileTaskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "resumeUploadFileTask", "Resume file task failed", mapOf("fileTaskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_RESUME_FILE_ERROR", e.message, e)
        }
    }

    /**
     * 获取上传任务详情
     */
    private suspend fun getUploadTask() {
        try {
            val task = withContext(Dispatchers.IO) {
                UploadTaskQueryAction(module.uploadManager, taskId, 0).invoke()
            }
            // The query result is nullable; null leads to the same NOT_FOUND code used by
            // getDownloadTask, while a thrown exception gives UPLOAD_QUERY_ERROR.
            if (task != null) {
                module.log(LogLevel2.DEBUG, "getUploadTask", "Task found", mapOf("taskId" to taskId, "status" to task.status))
                // The task's status is logged above before the module's downloadTaskStatsToMap
                // converts it for the caller.
                promise.resolveMap(module.downloadTaskStatsToMap(task))
            } else {
                module.log(LogLevel2.WARN, "getUploadTask", "Task not found", mapOf("taskId" to taskId))
                promise.reject("NOT_FOUND", "Task not found: $taskId", null)
            }
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "getUploadTask", "Query failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("UPLOAD_QUERY_ERROR", e.message, e)
        }
    }

    /**
     * 重试上传失败的文件
     */
    private suspend fun retryFailedUploadFileTasks() {
        try {
            // The value returned by the action is discarded; the caller is told only that the call
            // finished.
            withContext(Dispatchers.IO) {
                UploadTaskQueryAction(module.uploadManager, taskId, 2).invoke()
            }
            module.log(LogLevel2.INFO, "retryFailedUploadFileTasks", "Upload retry initiated", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "retryFailedUploadFileTasks", "Upload retry failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("RETRY_UPLOAD_ERROR", e.message, e)
        }
    }

    /**
     * 重新启动正在上传的文件
     */
    private suspend fun restartUploadingFileTasks() {
        try {
            withContext(Dispatchers.IO) {
                // The id is passed before the upload manager here, the reverse of the other
                // UploadFileBatchAction call in this class.
                UploadFileBatchAction(taskId, module.uploadManager, 14).invoke()
            }
            module.log(LogLevel2.INFO, "restartUploadingFileTasks", "Restart initiated", mapOf("taskId" to taskId))
            // As with the retry handler, success carries no payload.
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "restartUploadingFileTasks", "Restart failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("RESTART_UPLOAD_ERROR", e.message, e)
        }
    }

    /**
     * Pauses a whole download task by id and resolves with null; failures are rejected with
     * PAUSE_ERROR.
     */
    private suspend fun pauseDownloadTask() {
        try {
            // Called on the current dispatcher, like the other direct manager calls in this class.
            module.manager.pauseTask(taskId)
            module.log(LogLevel2.INFO, "pauseDownloadTask", "Task paused", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "pauseDownloadTask", "Pause failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("PAUSE_ERROR", e.message, e)
        }
    }

    /**
     * 恢复下载任务
     */
    private suspend fun resumeDownloadTask() {
        try {
            // A null resolve means resumeTask returned normally; the task's new state must be read
            // separately, for example through code 0.
            module.manager.resumeTask(taskId)
            module.log(LogLevel2.INFO, "resumeDownloadTask", "Task resumed", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "resumeDownloadTask", "Resume failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("RESUME_ERROR", e.message, e)
        }
    }

    /**
     * 取消下载任务
     */
    private suspend fun cancelDownloadTask() {
        try {
            // Any exception from cancelTask is reported as CANCEL_ERROR, and the log call after it
            // is skipped.
            module.manager.cancelTask(taskId)
            module.log(LogLevel2.INFO, "cancelDownloadTask", "Task cancelled", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "cancelDownloadTask", "Cancel failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("CANCEL_ERROR", e.message, e)
        }
    }

    /**
     * 清除下载任务记录
     */
    private suspend fun clearDownloadTask() {
        try {
            withContext(Dispatchers.IO) {
                // Clearing goes through an action on the download manager and its result is
                // discarded, so callers see only success or CLEAR_TASK_ERROR.
                ClearTaskRecordAction(module.manager, taskId, 0).invoke()
            }
            module.log(LogLevel2.INFO, "clearDownloadTask", "Task record cleared", mapOf("taskId" to taskId))
            promise.resolve(null)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "clearDownloadTask", "Clear task record failed", mapOf("taskId" to taskId, "error" to e.message))
            promise.reject("CLEAR_TASK_ERROR", e.message, e)
        }
    }

    /**
     * 取消下载文件任务
     */
    private suspend fun cancelDownloadFileTask() {
        try {
            val result = withContext(Dispatchers.IO) {
                // Runs for code 16 and above and for negative codes; the action receives the
                // download manager, and its result map is resolved unchanged.
                CancelDownloadFileTaskAction(module.manager, taskId).invoke()
            }
            module.log(LogLevel2.INFO, "cancelDownloadFileTask", "File task cancelled", mapOf("fileTaskId" to taskId))
            promise.resolveMap(result)
        } catch (e: Exception) {
            module.log(LogLevel2.ERROR, "cancelDownloadFileTask", "Cancel file task failed", mapOf("fileTaskId" to taskId, "error" to e.message))
            // CANCEL_FILE_ERROR mirrors UPLOAD_CANCEL_FILE_ERROR without the upload prefix.
            promise.reject("CANCEL_FILE_ERROR", e.message, e)
        }
    }
}
