/*
 * Bridges the JS API named CTUploadDownload to a download manager built in OnCreate and an upload
 * manager built on first use. Most AsyncFunctions log the request and then launch the work on a
 * main-thread coroutine scope backed by a SupervisorJob, passing the Promise along. log() filters
 * entries by an enabled flag and a minimum level, both set from JS, and delivers them as the
 * ct-upload-download.log event on the main thread. Helper functions turn JS parameter maps into
 * the managers' parameter objects with defaults. They also turn task objects back into maps whose
 * keys are shared by download and upload tasks. OnDestroy cancels the scope before destroying the
 * download manager.
 */
package com.telrerio.uploaddownload

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.telrerio.uploaddownload.download.CreateDownloadParams
import com.telrerio.uploaddownload.download.DownloadApiConfig
import com.telrerio.uploaddownload.download.DownloadManager
import com.telrerio.uploaddownload.download.DownloadOptions
import com.telrerio.uploaddownload.download.DownloadTask
import com.telrerio.uploaddownload.download.FileDownloadTask
import com.telrerio.uploaddownload.download.GetDownloadUrlApiConfig
import com.telrerio.uploaddownload.download.ListFilesApiConfig
import com.telrerio.uploaddownload.download.NotificationConfig
import com.telrerio.uploaddownload.upload.CreateUploadBatchParams
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadBatchTask
import com.telrerio.uploaddownload.upload.UploadCreateFileApiConfig
import com.telrerio.uploaddownload.upload.UploadFileInput
import com.telrerio.uploaddownload.upload.UploadFileTask
import com.telrerio.uploaddownload.upload.UploadManager
import com.telrerio.uploaddownload.upload.UploadNotificationOptions
import com.telrerio.uploaddownload.upload.UploadOptions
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
 * request synchronously and then run the manager call in moduleScope. The task functions run their
 * bodies in this package's files, which resolve and reject with per-function codes; the others
 * resolve directly, and reject with CONCURRENCY_ERROR or DIRECTORY_ERROR.
 */
class CTUploadDownloadModule : Module() {

    /**
     * Assigned in OnCreate. Reading it before then throws UninitializedPropertyAccessException,
     * which the catch in getGlobalConcurrency turns into a CONCURRENCY_ERROR rejection.
     */
    lateinit var manager: DownloadManager
    /**
     * With a SupervisorJob, one launched call that fails does not cancel the scope or the other
     * calls running in it.
     */
    private val moduleJob = SupervisorJob()
    /**
     * Work launched here runs on the main thread, so log() calls made from these coroutines send
     * their events directly instead of posting through mainHandler.
     */
    private val moduleScope = CoroutineScope(Dispatchers.Main + moduleJob)
    /**
     * Used by log() to move event delivery onto the main thread when log() is called from another
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Logging starts on, with a minimum of INFO. JS changes these through setLoggingEnabled and
     * setLogLevel, and log() reads both on every call.
     */
    private var loggingEnabled = true
    private var minLogLevel = CTLogLevel.INFO

    // Created on first use; forwards manager events to JS and manager logs to this module's logger
    val uploadManager: UploadManager by lazy {
        // The level arrives as a string. Any value CTLogLevel.from cannot parse is logged at
        // DEBUG, so it still goes through the minimum-level filter in log().
        UploadManager(context, { eventName, data ->
            sendEvent(eventName, data)
        }, { level, action, message, data ->
            log(CTLogLevel.from(level) ?: CTLogLevel.DEBUG, action, message, data)
        })
    }

    /**
     * Resolved on each access, not cached, and it throws when the React context is null. The lazy
     * uploadManager reads it only once; if that first read throws, Kotlin's lazy runs the
     * initializer again on the next access.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw IllegalArgumentException("Required value was null.")

    override fun definition() = ModuleDefinition {
        Name("CTUploadDownload")

        // Declares the event names JS can subscribe to. log() always sends the last one, while the
        // download and upload events come from the managers.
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
            // The manager is built before the restore is launched, so the restore and every
            // handler below can reach it.
            manager = DownloadManager(context, EventForwarder(this@CTUploadDownloadModule))
            // The restore is launched, not awaited. A call launched afterwards on this scope starts
            // later, but it can run before the restore finishes if it suspends.
            moduleScope.launch {
                restoreTasks(this@CTUploadDownloadModule)
            }
        }

        OnDestroy {
            // The scope is cancelled before the manager is destroyed, so launched calls that have
            // not started never run against a destroyed manager. Coroutines that are already
            // suspended are cancelled cooperatively at their next suspension point.
            moduleScope.cancel()
            manager.destroy()
        }

        // ========== Download Tasks ==========

        AsyncFunction("createDownloadTask") { params: Map<String, Any?>, promise: Promise ->
            log(CTLogLevel.INFO, "createDownloadTask", "Creating download task", mapOf(
                "folderId" to params["folderId"],
                "taskName" to (params["taskName"] ?: params["folderName"])
            ))
            // The log above reads taskName with the same folderName fallback that
            // parseCreateParams uses, so the logged name matches the name built into the create
            // params.
            moduleScope.launch {
                createDownloadTask(params, promise)
            }
        }

        AsyncFunction("pauseDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseDownloadTask", "Pausing download task", mapOf("taskId" to taskId))
            // The launched body is dispatched to the main thread and may start after this handler
            // has returned. Unlike cancelDownloadTask, pauseDownloadTask also receives the module.
            moduleScope.launch {
                pauseDownloadTask(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("resumeDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeDownloadTask", "Resuming download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                resumeDownloadTask(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("cancelDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelDownloadTask", "Cancelling download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                cancelDownloadTask(taskId, promise)
            }
        }

        AsyncFunction("cancelDownloadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelDownloadFileTask", "Cancelling download file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                cancelDownloadFileTask(fileTaskId, promise)
            }
        }

        AsyncFunction("getAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getAllDownloadTasks", "Fetching all download tasks", null)
            moduleScope.launch {
                getAllDownloadTasks(promise)
            }
        }

        AsyncFunction("getDownloadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.DEBUG, "getDownloadTask", "Fetching download task", mapOf("taskId" to taskId))
            moduleScope.launch {
                getDownloadTask(taskId, promise)
            }
        }

        // taskId is checked here, before anything is launched, so a missing or non-String taskId
        // fails the call by throwing out of the handler. Unlike the other functions, this one logs
        // nothing; the whole params map is passed on together with the extracted taskId.
        AsyncFunction("getDownloadFileTasks") { params: Map<String, Any?>, promise: Promise ->
            val taskId = params["taskId"] as? String
                ?: throw IllegalArgumentException("taskId is required")
            moduleScope.launch {
                getDownloadFileTasks(this@CTUploadDownloadModule, taskId, params, promise)
            }
        }

        AsyncFunction("retryFailedDownloadFileTasks") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "retryFailedDownloadFileTasks", "Retrying failed download files", mapOf("taskId" to taskId))
            moduleScope.launch {
                retryFailedDownloadFileTasks(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("retryAllFailedDownloadFileTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "retryAllFailedDownloadFileTasks", "Retrying all failed download files", null)
            moduleScope.launch {
                retryAllFailedDownloadFileTasks(this@CTUploadDownloadModule, promise)
            }
        }

        AsyncFunction("setGlobalConcurrency") { concurrency: Int, promise: Promise ->
            log(CTLogLevel.INFO, "setGlobalConcurrency", "Setting download global concurrency", mapOf("maxConcurrency" to concurrency))
            // The value is logged as received and this handler does no range check, so zero or
            // negative values reach setGlobalConcurrency unchanged.
            moduleScope.launch {
                setGlobalConcurrency(this@CTUploadDownloadModule, concurrency, promise)
            }
        }

        AsyncFunction("getGlobalConcurrency") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getGlobalConcurrency", "Getting download global concurrency", null)
            // Runs inline rather than on moduleScope. The catch also covers a manager that was
            // never initialized.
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
                // Resolves the shared public Downloads path as a string. This code does not check
                // that the path exists or is writable, and downloadBasePath from the create
                // options plays no part in it.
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

        AsyncFunction("restartDownloadingFileTasks") { taskId: String?, promise: Promise ->
            log(CTLogLevel.INFO, "restartDownloadingFileTasks", "Restarting downloading files", mapOf("taskId" to taskId))
            // taskId may be null; it is passed through unchanged and logged as null.
            moduleScope.launch {
                restartDownloadingFileTasks(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("pauseAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "pauseAllDownloadTasks", "Pausing all download tasks", null)
            moduleScope.launch {
                pauseAllDownloadTasks(this@CTUploadDownloadModule, promise)
            }
        }

        AsyncFunction("resumeAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "resumeAllDownloadTasks", "Resuming all download tasks", null)
            moduleScope.launch {
                resumeAllDownloadTasks(this@CTUploadDownloadModule, promise)
            }
        }

        AsyncFunction("cancelAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "cancelAllDownloadTasks", "Cancelling all download tasks", null)
            moduleScope.launch {
                cancelAllDownloadTasks(this@CTUploadDownloadModule, promise)
            }
        }

        AsyncFunction("clearAllDownloadTasks") { promise: Promise ->
            log(CTLogLevel.WARN, "clearAllDownloadTasks", "Clearing all download tasks from database", null)
            moduleScope.launch {
                clearAllDownloadTasks(this@CTUploadDownloadModule, promise)
            }
        }

        // ========== Upload Tasks ==========

        AsyncFunction("createUploadTask") { params: Map<String, Any?>, promise: Promise ->
            val files = params["files"] as? List<*>
            // files is read only to get the count. A missing or non-list value logs filesCount as
            // null, and the entries themselves are not checked here.
            val filesCount = files?.size
            // paramsKeys records which top-level keys JS sent, for example
            // folderId,files,apiConfig,options.
            log(CTLogLevel.INFO, "createUploadTask", "Creating upload task", mapOf(
                "folderId" to params["folderId"],
                "filesCount" to filesCount,
                "hasApiConfig" to (params["apiConfig"] != null),
                "paramsKeys" to params.keys.joinToString(",")
            ))
            moduleScope.launch {
                createUploadTask(this@CTUploadDownloadModule, params, promise)
            }
        }

        AsyncFunction("pauseUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseUploadTask", "Pausing upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                pauseUploadTask(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("resumeUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeUploadTask", "Resuming upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                resumeUploadTask(taskId, promise)
            }
        }

        AsyncFunction("cancelUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelUploadTask", "Cancelling upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                cancelUploadTask(taskId, promise)
            }
        }

        AsyncFunction("cancelUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "cancelUploadFileTask", "Cancelling upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                cancelUploadFileTask(fileTaskId, promise)
            }
        }

        AsyncFunction("pauseUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "pauseUploadFileTask", "Pausing upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                pauseUploadFileTask(fileTaskId, promise)
            }
        }

        AsyncFunction("resumeUploadFileTask") { fileTaskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "resumeUploadFileTask", "Resuming upload file task", mapOf("fileTaskId" to fileTaskId))
            moduleScope.launch {
                resumeUploadFileTask(fileTaskId, promise)
            }
        }

        AsyncFunction("getAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getAllUploadTasks", "Fetching all upload tasks", null)
            moduleScope.launch {
                getAllUploadTasks(promise)
            }
        }

        AsyncFunction("getUploadTask") { taskId: String, promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadTask", "Fetching upload task", mapOf("taskId" to taskId))
            moduleScope.launch {
                getUploadTask(taskId, promise)
            }
        }

        AsyncFunction("getUploadFileTasks") { params: Map<String, Any?>, promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadFileTasks", "Fetching upload file tasks", mapOf(
                "taskId" to params["taskId"],
                "offset" to params["offset"],
                "limit" to params["limit"],
                "sortBy" to params["sortBy"]
            ))
            moduleScope.launch {
                getUploadFileTasks(params, promise)
            }
        }

        AsyncFunction("pauseAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "pauseAllUploadTasks", "Pausing all upload tasks", null)
            moduleScope.launch {
                pauseAllUploadTasks(promise)
            }
        }

        AsyncFunction("resumeAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "resumeAllUploadTasks", "Resuming all upload tasks", null)
            moduleScope.launch {
                resumeAllUploadTasks(promise)
            }
        }

        AsyncFunction("cancelAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "cancelAllUploadTasks", "Cancelling all upload tasks", null)
            moduleScope.launch {
                cancelAllUploadTasks(promise)
            }
        }

        AsyncFunction("setUploadGlobalConcurrency") { concurrency: Int, promise: Promise ->
            log(CTLogLevel.INFO, "setUploadGlobalConcurrency", "Setting upload global concurrency", mapOf("maxConcurrency" to concurrency))
            // Works like setGlobalConcurrency, but for uploads; the value is passed on unchecked.
            moduleScope.launch {
                setUploadGlobalConcurrency(this@CTUploadDownloadModule, concurrency, promise)
            }
        }

        AsyncFunction("getUploadGlobalConcurrency") { promise: Promise ->
            log(CTLogLevel.DEBUG, "getUploadGlobalConcurrency", "Getting upload global concurrency", null)
            // Read inline with no try/catch. If this is the first use of uploadManager, its lazy
            // initializer runs here, and an exception from it, such as a missing React context,
            // propagates out of the handler.
            val concurrency = uploadManager.globalConcurrency
            log(CTLogLevel.DEBUG, "getUploadGlobalConcurrency", "Current upload concurrency", mapOf("concurrency" to concurrency))
            promise.resolve(concurrency)
        }

        AsyncFunction("retryFailedUploadFileTasks") { taskId: String, promise: Promise ->
            log(CTLogLevel.INFO, "retryFailedUploadFileTasks", "Retrying failed upload files", mapOf("taskId" to taskId))
            moduleScope.launch {
                retryFailedUploadFiles(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("retryAllFailedUploadFileTasks") { promise: Promise ->
            log(CTLogLevel.INFO, "retryAllFailedUploadFileTasks", "Retrying all failed upload files", null)
            moduleScope.launch {
                retryAllFailedUploadFiles(this@CTUploadDownloadModule, promise)
            }
        }

        AsyncFunction("restartUploadingFileTasks") { taskId: String?, promise: Promise ->
            log(CTLogLevel.INFO, "restartUploadingFileTasks", "Restarting uploading files", mapOf("taskId" to taskId))
            moduleScope.launch {
                restartUploadingFiles(this@CTUploadDownloadModule, taskId, promise)
            }
        }

        AsyncFunction("clearAllUploadTasks") { promise: Promise ->
            log(CTLogLevel.WARN, "clearAllUploadTasks", "Clearing all upload tasks from database", null)
            moduleScope.launch {
                clearAllUploadTasks(this@CTUploadDownloadModule, promise)
            }
        }

        // ========== Logging Control ==========

        AsyncFunction("setLogLevel") { level: String, promise: Promise ->
            val newLevel = CTLogLevel.from(level)
            // An unrecognized string leaves minLogLevel unchanged and rejects with INVALID_LEVEL.
            // The confirmation is logged at DEBUG after the change, so it is emitted only if the
            // new minimum lets DEBUG through.
            if (newLevel != null) {
                minLogLevel = newLevel
                log(CTLogLevel.DEBUG, "setLogLevel", "Log level changed", mapOf("level" to level))
                promise.resolve(null)
            } else {
                promise.reject("INVALID_LEVEL", "Invalid log level: $level. Valid values: error, warn, info, debug", null)
            }
        }

        // Resolves the enum name in lowercase, the same form log() writes into each entry's level
        // field.
        AsyncFunction("getLogLevel") { promise: Promise ->
            promise.resolve(minLogLevel.name.lowercase())
        }

        AsyncFunction("setLoggingEnabled") { enabled: Boolean, promise: Promise ->
            loggingEnabled = enabled
            // Disabling logs nothing, because log() would return at once. Enabling logs only after
            // the flag is set, so the entry can pass, and it is still subject to minLogLevel.
            if (enabled) {
                log(CTLogLevel.DEBUG, "setLoggingEnabled", "Logging enabled", null)
            }
            promise.resolve(null)
        }

        AsyncFunction("isLoggingEnabled") { promise: Promise ->
            promise.resolve(loggingEnabled)
        }
    }

    // ==================== 日志辅助 ====================

    /**
     * 发送日志事件
     */
    internal fun log(
        level: CTLogLevel,
        action: String,
        message: String,
        data: Map<String, Any?>? = emptyMap()
    ) {
        // The enabled flag is checked first, so when logging is off no entry is built or posted.
        if (!loggingEnabled) return
        // An entry passes when its priority number is not greater than the minimum's. Equal
        // priority passes, so entries at exactly the minimum level are emitted.
        if (level.priority > minLogLevel.priority) return

        // The entry is built here, on the calling thread, so timestamp records when log() was
        // called even when delivery is posted for later. data may be null and is sent as null; the
        // parameter defaults to an empty map.
        val logEntry = mapOf(
            "timestamp" to System.currentTimeMillis().toDouble(),
            "level" to level.name.lowercase(),
            "action" to action,
            "message" to message,
            "data" to data
        )

        // sendEvent always runs on the main thread. A caller already on the main thread sends at
        // once, and any other caller posts to the main Looper, so its entry arrives after the
        // main-thread work already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendEvent("ct-upload-download.log", logEntry)
        } else {
            mainHandler.post { sendEvent("ct-upload-download.log", logEntry) }
        }
    }

    // ==================== 数据转换 ====================

    internal fun parseCreateParams(params: Map<String, Any?>): CreateDownloadParams {
        // Strict parsing: apiConfig, options, listFilesApi, getDownloadUrlApi and both url values
        // are hard casts, so a missing or wrongly typed value throws instead of falling back. The
        // casts check only the outer Map type, not the key and value types.
        @Suppress("UNCHECKED_CAST")
        val apiConfig = params["apiConfig"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val options = params["options"] as Map<String, Any?>

        @Suppress("UNCHECKED_CAST")
        val listFilesApiMap = apiConfig["listFilesApi"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val getDownloadUrlApiMap = apiConfig["getDownloadUrlApi"] as Map<String, Any?>

        // method defaults to POST and limit to 500. Numbers from JS are converted with toInt,
        // which truncates, so a limit of 250.9 becomes 250.
        val listFilesApi = ListFilesApiConfig(
            method = listFilesApiMap["method"] as? String ?: "POST",
            url = listFilesApiMap["url"] as String,
            headers = @Suppress("UNCHECKED_CAST") (listFilesApiMap["headers"] as? Map<String, String>),
            body = @Suppress("UNCHECKED_CAST") (listFilesApiMap["body"] as? Map<String, Any>),
            limit = (listFilesApiMap["limit"] as? Number)?.toInt() ?: 500
        )

        val getDownloadUrlApi = GetDownloadUrlApiConfig(
            method = getDownloadUrlApiMap["method"] as? String ?: "POST",
            url = getDownloadUrlApiMap["url"] as String,
            headers = @Suppress("UNCHECKED_CAST") (getDownloadUrlApiMap["headers"] as? Map<String, String>),
            body = @Suppress("UNCHECKED_CAST") (getDownloadUrlApiMap["body"] as? Map<String, Any>)
        )

        // With no notification map the config stays null here, whereas uploads always get an
        // UploadNotificationOptions.
        val notificationMap = options["notification"] as? Map<String, Any?>
        val notification = notificationMap?.let {
            NotificationConfig(
                title = it["title"] as? String,
                content = it["content"] as? String
            )
        }

        // The folder name prefers taskName over folderName. If taskName is present but not a
        // String, the cast throws even when folderName is valid, and it also throws when both are
        // absent. downloadBasePath becomes ctfile when it is absent or blank, so "  " also becomes
        // ctfile. The other options default to concurrency 3, maxRetries 3, retryDelayMs 1000,
        // wifiOnly false, okhttp and skip.
        return CreateDownloadParams(
            folderId = params["folderId"] as String,
            folderName = (params["taskName"] ?: params["folderName"]) as String,
            apiConfig = DownloadApiConfig(
                listFilesApi = listFilesApi,
                getDownloadUrlApi = getDownloadUrlApi,
                commonHeaders = @Suppress("UNCHECKED_CAST") (apiConfig["commonHeaders"] as? Map<String, String>)
            ),
            options = DownloadOptions(
                concurrency = (options["concurrency"] as? Number)?.toInt() ?: 3,
                maxRetries = (options["maxRetries"] as? Number)?.toInt() ?: 3,
                retryDelayMs = (options["retryDelayMs"] as? Number)?.toLong() ?: 1000L,
                wifiOnly = options["wifiOnly"] as? Boolean ?: false,
                downloadBasePath = (options["downloadBasePath"] as? String)?.takeIf { it.isNotBlank() } ?: "ctfile",
                notification = notification,
                downloadEngine = (options["downloadEngine"] as? String) ?: "okhttp",
                conflictPolicy = (options["conflictPolicy"] as? String) ?: "skip"
            )
        )
    }

    /**
     * Unlike parseCreateParams, required values are read with safe casts and fail with an
     * IllegalArgumentException that names the missing field. Everything under options is optional.
     */
    internal fun parseUploadBatchParams(params: Map<String, Any?>): CreateUploadBatchParams {
        val folderId = params["folderId"] as? String ?: throw IllegalArgumentException("folderId is required")
        val taskName = params["taskName"] as? String

        @Suppress("UNCHECKED_CAST")
        val filesRaw = params["files"] as? List<Any?>
        // Entries that are not maps, or that lack a String uri, a String fileName or a numeric
        // fileSize, are dropped silently, so one bad entry does not fail the batch.
        val files = filesRaw?.mapNotNull { item ->
            val map = item as? Map<String, Any?> ?: return@mapNotNull null
            val uri = map["uri"] as? String ?: return@mapNotNull null
            val fileName = map["fileName"] as? String ?: return@mapNotNull null
            val fileSize = map["fileSize"] as? Number ?: return@mapNotNull null
            // remotePath takes the first String among filePath, remotePath and fileName. For {uri,
            // fileName: "a.jpg", fileSize: 10} it becomes "a.jpg"; because fileName is required
            // above, the chain never ends in null.
            val filePath = map["filePath"] as? String ?: map["remotePath"] as? String ?: map["fileName"] as? String
            val mimeType = map["mimeType"] as? String
            UploadFileInput(
                uri = uri,
                fileName = fileName,
                fileSize = fileSize.toLong(),
                remotePath = filePath,
                mimeType = mimeType
            )
        } ?: emptyList()
        // Checked after filtering, so this throws for a missing files key and also for a non-empty
        // list whose entries were all dropped.
        if (files.isEmpty()) throw IllegalArgumentException("files cannot be empty")

        @Suppress("UNCHECKED_CAST")
        val apiConfigMap = params["apiConfig"] as? Map<String, Any?> ?: throw IllegalArgumentException("apiConfig is required")
        @Suppress("UNCHECKED_CAST")
        val createFileApiMap = apiConfigMap["createFileApi"] as? Map<String, Any?> ?: throw IllegalArgumentException("createFileApi is required")

        // createFileApi.url is the only required URL. headers, body and commonHeaders are
        // unchecked casts, and carrier is optional and truncated to Int when present.
        val apiConfig = UploadApiConfig(
            createFileApi = UploadCreateFileApiConfig(
                method = createFileApiMap["method"] as? String ?: "POST",
                url = createFileApiMap["url"] as? String ?: throw IllegalArgumentException("createFileApi.url is required"),
                headers = createFileApiMap["headers"] as? Map<String, String>,
                body = createFileApiMap["body"] as? Map<String, Any>
            ),
            commonHeaders = apiConfigMap["commonHeaders"] as? Map<String, String>,
            carrier = (apiConfigMap["carrier"] as? Number)?.toInt()
        )

        @Suppress("UNCHECKED_CAST")
        val optionsMap = params["options"] as? Map<String, Any?>
        val notificationMap = optionsMap?.get("notification") as? Map<String, Any?>
        // titleTemplate and contentTemplate take precedence over title and content when both are
        // sent. A missing notification map gives default options, not null.
        val notification = if (notificationMap != null) {
            UploadNotificationOptions(
                titleTemplate = notificationMap["titleTemplate"] as? String ?: notificationMap["title"] as? String,
                contentTemplate = notificationMap["contentTemplate"] as? String ?: notificationMap["content"] as? String,
                channelId = notificationMap["channelId"] as? String,
                channelName = notificationMap["channelName"] as? String
            )
        } else {
            UploadNotificationOptions()
        }

        // When options are missing, the defaults are concurrency 3, maxRetries 3, retryDelayMs
        // 1000 and a copy threshold of 50 * 1024 * 1024 = 52,428,800 bytes. As above, fractional
        // numbers are truncated.
        val options = UploadOptions(
            concurrency = (optionsMap?.get("concurrency") as? Number)?.toInt() ?: 3,
            maxRetries = (optionsMap?.get("maxRetries") as? Number)?.toInt() ?: 3,
            retryDelayMs = (optionsMap?.get("retryDelayMs") as? Number)?.toLong() ?: 1000L,
            copyContentUriToCacheThresholdBytes = (optionsMap?.get("copyContentUriToCacheThresholdBytes") as? Number)?.toLong() ?: 50 * 1024 * 1024L,
            notification = notification
        )

        return CreateUploadBatchParams(folderId = folderId, taskName = taskName, apiConfig = apiConfig, files = files, options = options)
    }

    /**
     * Makes a shallow copy: nested Bundle values stay Bundles and are not converted. An empty
     * Bundle gives an empty map.
     */
    internal fun Bundle.toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        keySet().forEach { key ->
            map[key] = get(key)
        }
        return map
    }

    // ==================== 统一响应 Map 转换 ====================

    internal fun DownloadTask.toNewMap(): Map<String, Any?> {
        // Renames fields to the keys shared with UploadBatchTask.toNewMap; for example, folderName
        // becomes taskName and downloadedBytes becomes transferredBytes. error is flattened to a
        // map of code and message, or null when there is none. progress is passed through as
        // stored.
        return mapOf(
            "taskId" to taskId,
            "folderId" to folderId,
            "taskName" to folderName,
            "status" to status,
            "totalFiles" to totalFiles,
            "completedFiles" to completedFiles,
            "failedFiles" to failedFiles,
            "transferredBytes" to downloadedBytes,
            "totalBytes" to totalBytes,
            "progress" to progress,
            "speedBytesPerSec" to speedBytesPerSec,
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) },
            "downloadPath" to downloadPath
        )
    }

    /**
     * Uses the same keys as UploadFileTask.toNewMap, except that this map adds localPath and that
     * one adds serverOffset.
     */
    internal fun FileDownloadTask.toNewMap(): Map<String, Any?> {
        return mapOf(
            "fileTaskId" to fileTaskId,
            "taskId" to taskId,
            "fileId" to fileId,
            "fileName" to fileName,
            "filePath" to filePath,
            "localPath" to localPath,
            "fileSize" to fileSize,
            "status" to status,
            "transferredBytes" to downloadedBytes,
            "progress" to progress,
            "retryCount" to retryCount,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) }
        )
    }

    internal fun UploadBatchTask.toNewMap(): Map<String, Any?> {
        // progress is computed here as a fraction from 0 to 1, so 25 of 100 bytes gives 0.25. A
        // totalBytes of 0 gives 0.0, which avoids 0.0 / 0.0, a NaN.
        val progress = if (totalBytes > 0) uploadedBytes.toDouble() / totalBytes.toDouble() else 0.0
        // batchId is exposed as taskId so JS sees the same shape as a download task. error is
        // always null, and there is no downloadPath key.
        return mapOf(
            "taskId" to batchId,
            "folderId" to folderId,
            "taskName" to taskName,
            "status" to status,
            "totalFiles" to totalFiles,
            "completedFiles" to completedFiles,
            "failedFiles" to failedFiles,
            "transferredBytes" to uploadedBytes,
            "totalBytes" to totalBytes,
            "progress" to progress,
            "speedBytesPerSec" to speedBytesPerSec,
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
            "error" to null
        )
    }

    internal fun UploadFileTask.toNewMap(): Map<String, Any?> {
        // The same fraction is computed against fileSize: 512 of 2048 bytes gives 0.25, and a
        // fileSize of 0 gives 0.0.
        val progress = if (fileSize > 0) uploadedBytes.toDouble() / fileSize.toDouble() else 0.0
        // Keys shift here: the file's taskId becomes fileTaskId and batchId becomes taskId,
        // matching FileDownloadTask.toNewMap. fileId is always an empty string, and filePath comes
        // from remotePath.
        return mapOf(
            "fileTaskId" to taskId,
            "taskId" to batchId,
            "fileId" to "",
            "fileName" to fileName,
            "filePath" to remotePath,
            "fileSize" to fileSize,
            "status" to status,
            "transferredBytes" to uploadedBytes,
            "progress" to progress,
            "serverOffset" to serverOffset,
            "retryCount" to retryCount,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) }
        )
    }
}
