package com.telrerio.uploaddownload

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.telrerio.uploaddownload.download.DownloadManager
import com.telrerio.uploaddownload.upload.UploadManager
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Exposes DownloadManager and UploadManager to JS as "CTUploadDownload". Most functions log the
 * request synchronously and then run the manager call in moduleScope. They resolve with toNewMap()
 * results or null, and reject with a per-area code: DOWNLOAD_ERROR, UPLOAD_ERROR,
 * CONCURRENCY_ERROR or DIRECTORY_ERROR.
 */
class CTUploadDownloadModule : Module() {

    /**
     * Assigned only in OnCreate. Any access before that, or on a module that never ran OnCreate,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var manager: DownloadManager
    /**
     * SupervisorJob keeps one failed launch from cancelling the other pending calls that share
     * this scope.
     */
    private val moduleJob = SupervisorJob()
    /**
     * Every launched call starts on the main thread. The managers' suspend functions decide
     * whether work moves to another dispatcher.
     */
    private val moduleScope = CoroutineScope(Dispatchers.Main + moduleJob)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loggingEnabled = true
    private var minLogLevel = CTLogLevel.INFO

    // Created on first use; forwards manager events to JS and manager logs to this module's logger
    val uploadManager: UploadManager by lazy {
        UploadManager(context, { eventName, data ->
            sendEvent(eventName, data)
        }, { level, action, message, data ->
            log(CTLogLevel.from(level) ?: CTLogLevel.DEBUG, action, message, data)
        })
    }

    /**
     * Read on every access, so it reflects the current reactContext. When that is null it throws
     * instead of returning a stale context.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw IllegalArgumentException("Required value was null.")

    override fun definition() = ModuleDefinition {
        Name("CTUploadDownload")

        // Every event name the managers pass to sendEvent is expected to appear in this list. JS
        // can only subscribe to the names declared here.
        Events(
            // 下载事件
            "ct-upload-download.downloadProgress",
            "ct-upload-download.downloadTaskStatusChanged",
            "ct-upload-download.downloadFileTaskStatusChanged",
            // 上传事件
            "ct-upload-download.uploadProgress",
            "ct-upload-download.uploadTaskStatusChanged",
            "ct-upload-download.uploadFileTaskStatusChanged",
            // 日志事件
            "ct-upload-download.log"
        )

        OnCreate {
            manager = DownloadManager(context) { eventName, data ->
                sendEvent(eventName, data)
            }
            // initialize is launched, not awaited. A call launched afterwards on this scope starts
            // later, but it can run before initialize finishes if initialize suspends.
            moduleScope.launch {
                manager.initialize()
            }
        }

        OnDestroy {
            // The scope is cancelled before the manager is destroyed. Calls still queued but not
            // yet started never run, so they cannot reach a destroyed manager. A cancelled scope
            // also skips the block of any later launch.
            moduleScope.cancel()
            manager.destroy()
        }

        // ========== Download Tasks ==========

        AsyncFunction("createDownloadTask") { params: Map<String, Any?>, promise: Promise ->
            log(CTLogLevel.INFO, "createDownloadTask", "Creating download task", mapOf(
                "folderId" to params["folderId"],
                "taskName" to (params["taskName"] ?: params["folderName"])
            ))
            // The promise is settled from inside the coroutine. The function body itself returns
            // as soon as the launch is queued.
            moduleScope.launch {
                try {
                    val task = manager.createTask(params)
                    promise.resolve(task.toNewMap())
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "createDownloadTask", "Failed to create download task", mapOf("error" to e.message))
                    // e.message can be null. It is passed to both the log and the rejection as is.
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("pauseDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseDownloadTask", "Pausing download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    manager.pauseTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "pauseDownloadTask", "Failed to pause download task", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("resumeDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeDownloadTask", "Resuming download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    manager.resumeTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "resumeDownloadTask", "Failed to resume download task", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelDownloadTask", "Cancelling download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    manager.cancelTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelDownloadTask", "Failed to cancel download task", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelDownloadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelDownloadFileTask", "Cancelling download file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                try {
                    manager.cancelFileTask(fileTaskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelDownloadFileTask", "Failed to cancel download file task", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getAllDownloadTasks", "Fetching all download tasks", null)
            moduleScope.launch {
                try {
                    promise.resolve(manager.getAllTasks().map { it.toNewMap() })
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getAllDownloadTasks", "Failed to fetch download tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.DEBUG, "getDownloadTask", "Fetching download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    // An unknown taskId resolves with null instead of rejecting, because getTask's
                    // null result passes straight through.
                    promise.resolve(manager.getTask(taskId)?.toNewMap())
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getDownloadTask", "Failed to fetch download task", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        // The taskId is read from params while the whole params map is also forwarded to
        // getFileTasks.
        AsyncFunction("getDownloadFileTasks") { params: Map<String, Any?>, promise: Promise ->
            val taskId = params["taskId"] as? String
                ?: throw IllegalArgumentException("taskId is required")
            moduleScope.launch {
                try {
                    promise.resolve(manager.getFileTasks(taskId, params).map { it.toNewMap() })
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getDownloadFileTasks", "Failed to fetch download file tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("retryFailedDownloadFileTasks") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "retryFailedDownloadFileTasks", "Retrying failed download files", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    manager.retryFailedFileTasks(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "retryFailedDownloadFileTasks", "Failed to retry download files", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("retryAllFailedDownloadFileTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "retryAllFailedDownloadFileTasks", "Retrying all failed download files", null)
            moduleScope.launch {
                try {
                    manager.retryAllFailedFileTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "retryAllFailedDownloadFileTasks", "Failed to retry download files", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        // The concurrency value is passed to the manager without any range check here.
        AsyncFunction("setGlobalConcurrency") { concurrency: Int, promise: Promise ->
            log(CTLogLevel.INFO, "setGlobalConcurrency", "Setting download global concurrency", mapOf("maxConcurrency" to concurrency))
            moduleScope.launch {
                try {
                    manager.setGlobalConcurrency(concurrency)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "setGlobalConcurrency", "Failed to set concurrency", mapOf("error" to e.message))
                    promise.reject("CONCURRENCY_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getGlobalConcurrency") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getGlobalConcurrency", "Getting download global concurrency", null)
            // No coroutine here: the download concurrency is read on whichever thread invokes the
            // function, not on Main. Failures still reject with CONCURRENCY_ERROR.
            try {
                val concurrency = manager.getGlobalConcurrency()
                log(CTLogLevel.DEBUG, "getGlobalConcurrency", "Current download concurrency", mapOf("concurrency" to concurrency))
                promise.resolve(concurrency)
            } catch (e: Exception) {
                log(CTLogLevel.ERROR, "getGlobalConcurrency", "Failed to get concurrency", mapOf("error" to e.message))
                promise.reject("CONCURRENCY_ERROR", e.message, e)
            }
        }

        AsyncFunction("getDownloadDirectory") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getDownloadDirectory", "Getting download directory", null)
            try {
                // This returns the shared Downloads path as a string. It neither creates the
                // directory nor checks access to it.
                val downloadDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).absolutePath
                log(CTLogLevel.DEBUG, "getDownloadDirectory", "Download directory", mapOf("path" to downloadDirectory))
                promise.resolve(downloadDirectory)
            } catch (e: Exception) {
                log(CTLogLevel.ERROR, "getDownloadDirectory", "Failed to get download directory", mapOf("error" to e.message))
                promise.reject("DIRECTORY_ERROR", e.message, e)
            }
        }

        // A null taskId is passed to the manager unchanged.
        AsyncFunction("restartDownloadingFileTasks") { taskId: String?, promise: Promise ->
            log(CTLogLevel.INFO, "restartDownloadingFileTasks", "Restarting downloading files", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    manager.restartDownloadingFileTasks(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "restartDownloadingFileTasks", "Failed to restart downloading files", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("pauseAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "pauseAllDownloadTasks", "Pausing all download tasks", null)
            moduleScope.launch {
                try {
                    manager.pauseAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "pauseAllDownloadTasks", "Failed to pause download tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("resumeAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "resumeAllDownloadTasks", "Resuming all download tasks", null)
            moduleScope.launch {
                try {
                    manager.resumeAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "resumeAllDownloadTasks", "Failed to resume download tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "cancelAllDownloadTasks", "Cancelling all download tasks", null)
            moduleScope.launch {
                try {
                    manager.cancelAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelAllDownloadTasks", "Failed to cancel download tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("clearAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.WARN, "clearAllDownloadTasks", "Clearing all download tasks from database", null)
            moduleScope.launch {
                try {
                    manager.clearAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "clearAllDownloadTasks", "Failed to clear download tasks", mapOf("error" to e.message))
                    promise.reject("DOWNLOAD_ERROR", e.message, e)
                }
            }
        }

        // ========== Upload Tasks ==========

        AsyncFunction("createUploadTask") { params: Map<String, Any?>, promise: Promise ->
            val files = params["files"] as? List<*>
            val filesCount = files?.size
            // Only the presence of apiConfig and the key names of params are logged, not their
            // values.
            log(CTLogLevel.INFO, "createUploadTask", "Creating upload task", mapOf(
                "folderId" to params["folderId"],
                "filesCount" to filesCount,
                "hasApiConfig" to (params["apiConfig"] != null),
                "paramsKeys" to params.keys.joinToString(",")
            ))
            moduleScope.launch {
                try {
                    // The first upload call that reaches uploadManager creates it here, on the
                    // main thread.
                    val task = uploadManager.createTask(params)
                    promise.resolve(task.toNewMap())
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "createUploadTask", "Failed to create upload task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("pauseUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseUploadTask", "Pausing upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    uploadManager.pauseTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "pauseUploadTask", "Failed to pause upload task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("resumeUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeUploadTask", "Resuming upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    uploadManager.resumeTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "resumeUploadTask", "Failed to resume upload task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelUploadTask", "Cancelling upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    uploadManager.cancelTask(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelUploadTask", "Failed to cancel upload task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelUploadFileTask", "Cancelling upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                try {
                    uploadManager.cancelFileTask(fileTaskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelUploadFileTask", "Failed to cancel upload file task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("pauseUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseUploadFileTask", "Pausing upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                try {
                    uploadManager.pauseFileTask(fileTaskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "pauseUploadFileTask", "Failed to pause upload file task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("resumeUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeUploadFileTask", "Resuming upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                try {
                    uploadManager.resumeFileTask(fileTaskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "resumeUploadFileTask", "Failed to resume upload file task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getAllUploadTasks", "Fetching all upload tasks", null)
            moduleScope.launch {
                try {
                    promise.resolve(uploadManager.getAllTasks().map { it.toNewMap() })
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getAllUploadTasks", "Failed to fetch upload tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadTask", "Fetching upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    promise.resolve(uploadManager.getTask(taskId)?.toNewMap())
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getUploadTask", "Failed to fetch upload task", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        // Unlike getDownloadFileTasks, taskId is not checked here. The whole params map goes to
        // the manager, and the taskId, offset, limit and sortBy values are only logged.
        AsyncFunction("getUploadFileTasks") { params: Map<String, Any?>, promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadFileTasks", "Fetching upload file tasks", mapOf(
                "taskId" to params["taskId"],
                "offset" to params["offset"],
                "limit" to params["limit"],
                "sortBy" to params["sortBy"]
            ))
            moduleScope.launch {
                try {
                    promise.resolve(uploadManager.getFileTasks(params).map { it.toNewMap() })
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "getUploadFileTasks", "Failed to fetch upload file tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("pauseAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "pauseAllUploadTasks", "Pausing all upload tasks", null)
            moduleScope.launch {
                try {
                    uploadManager.pauseAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "pauseAllUploadTasks", "Failed to pause upload tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("resumeAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "resumeAllUploadTasks", "Resuming all upload tasks", null)
            moduleScope.launch {
                try {
                    uploadManager.resumeAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "resumeAllUploadTasks", "Failed to resume upload tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("cancelAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "cancelAllUploadTasks", "Cancelling all upload tasks", null)
            moduleScope.launch {
                try {
                    uploadManager.cancelAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "cancelAllUploadTasks", "Failed to cancel upload tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        // The concurrency value is passed to the manager without any range check here.
        AsyncFunction("setUploadGlobalConcurrency") { concurrency: Int, promise: Promise ->
            log(CTLogLevel.INFO, "setUploadGlobalConcurrency", "Setting upload global concurrency", mapOf("maxConcurrency" to concurrency))
            moduleScope.launch {
                try {
                    uploadManager.setGlobalConcurrency(concurrency)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "setUploadGlobalConcurrency", "Failed to set concurrency", mapOf("error" to e.message))
                    promise.reject("CONCURRENCY_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("getUploadGlobalConcurrency") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadGlobalConcurrency", "Getting upload global concurrency", null)
            // This handler has no try/catch and no coroutine. An exception here, including one
            // from creating uploadManager on first use while reactContext is null, leaves the body
            // directly instead of rejecting with CONCURRENCY_ERROR. The error log is skipped too.
            val concurrency = uploadManager.getGlobalConcurrency()
            log(CTLogLevel.DEBUG, "getUploadGlobalConcurrency", "Current upload concurrency", mapOf("concurrency" to concurrency))
            promise.resolve(concurrency)
        }

        AsyncFunction("retryFailedUploadFileTasks") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "retryFailedUploadFileTasks", "Retrying failed upload files", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    uploadManager.retryFailedFileTasks(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "retryFailedUploadFileTasks", "Failed to retry upload files", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("retryAllFailedUploadFileTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "retryAllFailedUploadFileTasks", "Retrying all failed upload files", null)
            moduleScope.launch {
                try {
                    uploadManager.retryAllFailedFileTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "retryAllFailedUploadFileTasks", "Failed to retry upload files", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        // A null taskId is passed to the manager unchanged.
        AsyncFunction("restartUploadingFileTasks") { taskId: String?, promise: Promise ->
            log(CTLogLevel.INFO, "restartUploadingFileTasks", "Restarting uploading files", mapOf("taskId" to taskId))
            moduleScope.launch {
                try {
                    uploadManager.restartUploadingFileTasks(taskId)
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "restartUploadingFileTasks", "Failed to restart uploading files", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        AsyncFunction("clearAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.WARN, "clearAllUploadTasks", "Clearing all upload tasks from database", null)
            moduleScope.launch {
                try {
                    uploadManager.clearAllTasks()
                    promise.resolve(null)
                } catch (e: Exception) {
                    log(CTLogLevel.ERROR, "clearAllUploadTasks", "Failed to clear upload tasks", mapOf("error" to e.message))
                    promise.reject("UPLOAD_ERROR", e.message, e)
                }
            }
        }

        // ========== Logging Control ==========

        AsyncFunction("setLogLevel") { level: String, promise: Promise ->
            val newLevel = CTLogLevel.from(level)
            // CTLogLevel.from returns null for an unrecognised string. In that case minLogLevel
            // stays as it was and the call rejects with INVALID_LEVEL.
            if (newLevel != null) {
                minLogLevel = newLevel
                log(CTLogLevel.DEBUG, "setLogLevel", "Log level changed", mapOf("level" to level))
                promise.resolve(null)
            } else {
                promise.reject("INVALID_LEVEL", "Invalid log level: $level. Valid values: error, warn, info, debug", null)
            }
        }

        AsyncFunction("getLogLevel") { promise: Promise ->
            promise.resolve(minLogLevel.name.lowercase())
        }

        AsyncFunction("setLoggingEnabled") { enabled: Boolean, promise: Promise ->
            loggingEnabled = enabled
            // A confirmation is logged only when logging is being turned on. Turning it off logs
            // nothing.
            if (enabled) {
                log(CTLogLevel.DEBUG, "setLoggingEnabled", "Logging enabled", null)
            }
            promise.resolve(null)
        }

        AsyncFunction("isLoggingEnabled") { promise: Promise ->
            promise.resolve(loggingEnabled)
        }
    }

}
