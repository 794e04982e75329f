/*
 * Exposes a download and upload manager to JavaScript as an Expo module named CTUploadDownload,
 * declaring the events it may emit and a set of async functions. Each function converts its
 * arguments, forwards the work to a DownloadManager2 created in OnCreate, and resolves the promise
 * with null, an id, or records flattened into plain maps. Most calls run inside a coroutine scope
 * bound to the main dispatcher; the concurrency getters and setters and the logging settings are
 * handled directly in the function body. Task maps from JavaScript are parsed by companion
 * helpers: download input is cast strictly and throws on missing fields, while upload input is
 * checked field by field and yields null after Assertions2.fail. OnDestroy closes the manager and
 * only then cancels the scope.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.telrerio.uploaddownload.download.DownloadApiConfig
import com.telrerio.uploaddownload.download.DownloadOptions
import com.telrerio.uploaddownload.download.GetDownloadUrlApiConfig
import com.telrerio.uploaddownload.download.ListFilesApiConfig
import com.telrerio.uploaddownload.download.NotificationConfig
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadCreateFileApiConfig
import com.telrerio.uploaddownload.upload.UploadNotificationOptions
import com.telrerio.uploaddownload.upload.UploadOptions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import unnamed.ModuleDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Module instance that holds the manager, the coroutine scope and the logging settings shared by
 * every function and by log().
 */
class TaskManager : Module() {

    /**
     * Assigned in OnCreate; a function that reaches it before then throws
     * UninitializedPropertyAccessException, which is why OnDestroy checks isInitialized before
     * closing it.
     */
    private lateinit var manager: DownloadManager2
    /**
     * Coroutines launched here start on the main thread; cancelling the scope in OnDestroy stops
     * any that are still pending.
     */
    private val scope = CoroutineScope(Dispatchers.Main + i3f.b())
    /**
     * Bound to the main looper so log() can move event sending onto the main thread when it is
     * called from another thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Checked first in log(); false drops every log event whatever its level. Changed from
     * JavaScript through setLoggingEnabled.
     */
    var loggingEnabled = true
    /**
     * Threshold for log(): a message passes only when its level's priority is not greater than
     * this level's priority. Changed through setLogLevel.
     */
    var logLevel: LogLevel2 = LogLevel2.INFO

    /**
     * Lambda that forwards to sendEvent, built on first access and reused afterwards.
     */
    private val eventSender by lazy {
        { eventName: String, eventBody: Map<String, Any?> ->
            sendEvent(eventName, eventBody)
        }
    }

    override fun definition() = ModuleDefinition {
        // Name under which JavaScript looks up this module.
        Name("CTUploadDownload")

        // Event names listed here are the ones sendEvent may emit; log() uses the last one.
        Events(
            "ct-upload-download.downloadProgress",
            "ct-upload-download.downloadTaskStatusChanged",
            "ct-upload-download.downloadFileTaskStatusChanged",
            "ct-upload-download.uploadProgress",
            "ct-upload-download.uploadTaskStatusChanged",
            "ct-upload-download.uploadFileTaskStatusChanged",
            "ct-upload-download.log",
        )

        OnCreate {
            // requireNotNull throws if the React context is absent, which leaves manager
            // unassigned.
            manager = DownloadManager2(requireNotNull(appContext.reactContext))
        }

        OnDestroy {
            // Guard needed because OnCreate can throw before manager is assigned.
            if (::manager.isInitialized) {
                // close() runs in a coroutine on this same scope, so the scope is cancelled only
                // in finally, after close returns or throws; cancelling it first would stop the
                // close coroutine.
                scope.launch {
                    try {
                        manager.close()
                    } finally {
                        scope.cancel()
                    }
                }
            } else {
                // Nothing to close, so the scope is cancelled at once.
                scope.cancel()
            }
        }

        // Parsing happens before launch, so malformed input throws here and no task is created;
        // otherwise the promise resolves with the id returned by the manager.
        AsyncFunction("createDownloadTask") { taskMap: Map<String, Any>, cont: Promise ->
            val task = parseDownloadTask(taskMap)
            scope.launch {
                val taskId = manager.createDownloadTask(task)
                cont.resolve(taskId)
            }
        }

        // Pause, resume, cancel and clear below all take the task id, call the manager inside the
        // scope and resolve null once that call returns.
        AsyncFunction("pauseDownloadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.pauseDownloadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("resumeDownloadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.resumeDownloadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("cancelDownloadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.cancelDownloadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("clearDownloadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.clearDownloadTask(taskId)
                cont.resolve(null)
            }
        }

        // Acts on a single file within a task, addressed by its file task id rather than by the
        // task id.
        AsyncFunction("cancelDownloadFileTask") { fileTaskId: String, cont: Promise ->
            scope.launch {
                manager.cancelDownloadFileTask(fileTaskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("getAllDownloadTasks") { cont: Promise ->
            scope.launch {
                // Each task record is flattened by downloadTaskToMap so the bridge receives plain
                // maps.
                val tasks = manager.getAllDownloadTasks().map { downloadTaskToMap(it) }
                cont.resolve(tasks)
            }
        }

        AsyncFunction("getDownloadTask") { taskId: String, cont: Promise ->
            scope.launch {
                val data = manager.getDownloadTask(taskId)
                // Resolves null when the manager returns no task for the id.
                cont.resolve(data?.let { downloadTaskToMap(it) })
            }
        }

        AsyncFunction("getDownloadFileTasks") { query: Map<String, Any>, cont: Promise ->
            // taskId must be present and a String, or the cast throws and the call is rejected.
            val taskId = query["taskId"] as String
            scope.launch {
                // File records are flattened with downloadFileTaskToMap.
                val files = manager.getDownloadFileTasks(taskId).map { downloadFileTaskToMap(it) }
                cont.resolve(files)
            }
        }

        // Retries the failed files of one task; the next function does the same across every task.
        AsyncFunction("retryFailedDownloadFileTasks") { taskId: String, cont: Promise ->
            scope.launch {
                manager.retryFailedDownloadFileTasks(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("retryAllFailedDownloadFileTasks") { cont: Promise ->
            scope.launch {
                manager.retryAllFailedDownloadFileTasks()
                cont.resolve(null)
            }
        }

        // Runs directly in the function body rather than in the scope, so the value is applied
        // before the promise resolves.
        AsyncFunction("setGlobalConcurrency") { concurrency: Int, cont: Promise ->
            manager.setGlobalConcurrency(concurrency)
            cont.resolve(null)
        }

        // Read from the manager without launching a coroutine; the download directory below works
        // the same way.
        AsyncFunction("getGlobalConcurrency") { cont: Promise ->
            cont.resolve(manager.getGlobalConcurrency())
        }

        AsyncFunction("getDownloadDirectory") { cont: Promise ->
            cont.resolve(manager.getDownloadDirectory())
        }

        // taskId is nullable here, and a null is passed through to the manager unchanged.
        AsyncFunction("restartDownloadingFileTasks") { taskId: String?, cont: Promise ->
            scope.launch {
                manager.restartDownloadingFileTasks(taskId)
                cont.resolve(null)
            }
        }

        // Batch controls below act on every download task at once.
        AsyncFunction("pauseAllDownloadTasks") { cont: Promise ->
            scope.launch {
                manager.pauseAllDownloadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("resumeAllDownloadTasks") { cont: Promise ->
            scope.launch {
                manager.resumeAllDownloadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("cancelAllDownloadTasks") { cont: Promise ->
            scope.launch {
                manager.cancelAllDownloadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("clearAllDownloadTasks") { cont: Promise ->
            scope.launch {
                manager.clearAllDownloadTasks()
                cont.resolve(null)
            }
        }

        // parseUploadTask returns null on invalid input after Assertions2.fail; the manager is
        // then not called and the promise resolves null instead of a task id.
        AsyncFunction("createUploadTask") { taskMap: Map<String, Any>, cont: Promise ->
            val batch = parseUploadTask(taskMap)
            scope.launch {
                val taskId = batch?.let { manager.createUploadTask(it) }
                cont.resolve(taskId)
            }
        }

        AsyncFunction("pauseUploadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.pauseUploadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("resumeUploadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.resumeUploadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("cancelUploadTask") { taskId: String, cont: Promise ->
            scope.launch {
                manager.cancelUploadTask(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("cancelUploadFileTask") { fileTaskId: String, cont: Promise ->
            scope.launch {
                manager.cancelUploadFileTask(fileTaskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("pauseUploadFileTask") { fileTaskId: String, cont: Promise ->
            scope.launch {
                manager.pauseUploadFileTask(fileTaskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("resumeUploadFileTask") { fileTaskId: String, cont: Promise ->
            scope.launch {
                manager.resumeUploadFileTask(fileTaskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("getAllUploadTasks") { cont: Promise ->
            scope.launch {
                // Upload task records are flattened with downloadTaskStatsToMap, which derives
                // progress itself.
                val tasks = manager.getAllUploadTasks().map { downloadTaskStatsToMap(it) }
                cont.resolve(tasks)
            }
        }

        AsyncFunction("getUploadTask") { taskId: String, cont: Promise ->
            scope.launch {
                val data = manager.getUploadTask(taskId)
                // Resolves null when no upload task matches the id.
                cont.resolve(data?.let { downloadTaskStatsToMap(it) })
            }
        }

        AsyncFunction("getUploadFileTasks") { query: Map<String, Any>, cont: Promise ->
            val taskId = query["taskId"] as String
            scope.launch {
                // Upload file records go through downloadFileStatsToMap.
                val files = manager.getUploadFileTasks(taskId).map { downloadFileStatsToMap(it) }
                cont.resolve(files)
            }
        }

        AsyncFunction("pauseAllUploadTasks") { cont: Promise ->
            scope.launch {
                manager.pauseAllUploadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("resumeAllUploadTasks") { cont: Promise ->
            scope.launch {
                manager.resumeAllUploadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("cancelAllUploadTasks") { cont: Promise ->
            scope.launch {
                manager.cancelAllUploadTasks()
                cont.resolve(null)
            }
        }

        // Like the download setting, applied synchronously outside the scope.
        AsyncFunction("setUploadGlobalConcurrency") { concurrency: Int, cont: Promise ->
            manager.setUploadGlobalConcurrency(concurrency)
            cont.resolve(null)
        }

        AsyncFunction("getUploadGlobalConcurrency") { cont: Promise ->
            cont.resolve(manager.getUploadGlobalConcurrency())
        }

        AsyncFunction("retryFailedUploadFileTasks") { taskId: String, cont: Promise ->
            scope.launch {
                manager.retryFailedUploadFileTasks(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("retryAllFailedUploadFileTasks") { cont: Promise ->
            scope.launch {
                manager.retryAllFailedUploadFileTasks()
                cont.resolve(null)
            }
        }

        // A null taskId is forwarded as it is.
        AsyncFunction("restartUploadingFileTasks") { taskId: String?, cont: Promise ->
            scope.launch {
                manager.restartUploadingFileTasks(taskId)
                cont.resolve(null)
            }
        }

        AsyncFunction("clearAllUploadTasks") { cont: Promise ->
            scope.launch {
                manager.clearAllUploadTasks()
                cont.resolve(null)
            }
        }

        AsyncFunction("setLogLevel") { level: String, cont: Promise ->
            LogLevel2.values().firstOrNull { it.name.equals(level, ignoreCase = true) }?.let {
                logLevel = it
            }
            cont.resolve(null)
        }

        AsyncFunction("getLogLevel") { cont: Promise ->
            cont.resolve(logLevel.name.lowercase())
        }

        AsyncFunction("setLoggingEnabled") { enabled: Boolean, cont: Promise ->
            loggingEnabled = enabled
            cont.resolve(null)
        }

        AsyncFunction("isLoggingEnabled") { cont: Promise ->
            cont.resolve(loggingEnabled)
        }
    }

    /**
     * Emits a log event to JavaScript when logging is on and the level passes the threshold; it
     * can be called from any thread because sending is moved to the main thread.
     */
    fun log(level: LogLevel2, action: String, message: String, data: Map<String, Any?>) {
        if (!loggingEnabled) return

        // Only levels at or above the configured verbosity are emitted
        if (level.priority > logLevel.priority) return

        // Reached only when level.priority <= logLevel.priority; with a threshold priority of 2,
        // levels of priority 1 and 2 get here and 3 does not. The timestamp is sent as a Double
        // because JavaScript numbers are doubles, and epoch milliseconds fit in one exactly.
        val logMap = mapOf(
            "timestamp" to System.currentTimeMillis().toDouble(),
            "level" to level.name.lowercase(),
            "action" to action,
            "message" to message,
            "data" to data,
        )
        // On the main thread the event is sent at once; on any other thread it is posted to the
        // main handler, which runs posted events in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendEvent("ct-upload-download.log", logMap)
        } else {
            handler.post { sendEvent("ct-upload-download.log", logMap) }
        }
    }

    /**
     * Helpers that translate between bridge maps and the manager's request and record types; they
     * touch no instance state.
     */
    private companion object {
        /**
         * Strict parser: apiConfig, options, both API maps, their urls, folderId and the task name
         * are cast with as, so a missing or mistyped value throws. The generic casts check only
         * that a value is a Map, not its key or value types.
         */
        private fun parseDownloadTask(map: Map<String, Any?>): DownloadRequest {
            val apiConfigMap = map["apiConfig"] as Map<String, Any?>
            val optionsMap = map["options"] as Map<String, Any?>

            val listFilesMap = apiConfigMap["listFilesApi"] as Map<String, Any?>
            val getDownloadUrlMap = apiConfigMap["getDownloadUrlApi"] as Map<String, Any?>

            // Optional fields default here: method to POST and page limit to 500; a number of any
            // numeric type is truncated by toInt.
            val listFilesApi = ListFilesApiConfig(
                method = (listFilesMap["method"] as? String) ?: "POST",
                url = listFilesMap["url"] as String,
                headers = listFilesMap["headers"] as? Map<String, Any?>,
                body = listFilesMap["body"] as? Map<String, Any?>,
                limit = (listFilesMap["limit"] as? Number)?.toInt() ?: 500,
            )

            val getDownloadUrlApi = GetDownloadUrlApiConfig(
                method = (getDownloadUrlMap["method"] as? String) ?: "POST",
                url = getDownloadUrlMap["url"] as String,
                headers = getDownloadUrlMap["headers"] as? Map<String, Any?>,
                body = getDownloadUrlMap["body"] as? Map<String, Any?>,
            )

            // A notification config is built only when options holds a notification map; otherwise
            // notification is null.
            val notification = (optionsMap["notification"] as? Map<String, Any?>)?.let {
                NotificationConfig(
                    title = it["title"] as? String,
                    content = it["content"] as? String,
                )
            }

            val downloadApiConfig = DownloadApiConfig(
                listFilesApi = listFilesApi,
                getDownloadUrlApi = getDownloadUrlApi,
                commonHeaders = apiConfigMap["commonHeaders"] as? Map<String, Any?>,
            )

            // Defaults apply when a value is absent or of the wrong type: concurrency 3,
            // maxRetries 3, retryDelayMs 1000, wifiOnly false, downloadEngine okhttp,
            // conflictPolicy skip. downloadBasePath falls back to ctfile for both missing and
            // blank strings, so "  " also becomes ctfile.
            val downloadOptions = DownloadOptions(
                concurrency = (optionsMap["concurrency"] as? Number)?.toInt() ?: 3,
                maxRetries = (optionsMap["maxRetries"] as? Number)?.toInt() ?: 3,
                retryDelayMs = (optionsMap["retryDelayMs"] as? Number)?.toLong() ?: 1000L,
                wifiOnly = optionsMap["wifiOnly"] as? Boolean ?: false,
                downloadBasePath = (optionsMap["downloadBasePath"] as? String)?.takeIf { !it.isBlank() } ?: "ctfile",
                notification = notification,
                downloadEngine = optionsMap["downloadEngine"] as? String ?: "okhttp",
                conflictPolicy = optionsMap["conflictPolicy"] as? String ?: "skip",
            )

            // taskName falls back to folderName only when taskName is absent or null; whichever is
            // used must be a String, or the cast throws.
            return DownloadRequest(
                folderId = map["folderId"] as String,
                taskName = (map["taskName"] ?: map["folderName"]) as String,
                apiConfig = downloadApiConfig,
                options = downloadOptions,
            )
        }

        /**
         * Lenient parser: required parts are checked in order (folderId, files, apiConfig,
         * createFileApi, its url), and the first one missing calls Assertions2.fail and returns
         * null. taskName stays optional, unlike the download parser.
         */
        private fun parseUploadTask(map: Map<String, Any?>): BatchRequest? {
            val folderId = map["folderId"] as? String
            if (folderId == null) {
                Assertions2.fail("folderId is required")
                return null
            }
            val taskName = map["taskName"] as? String

            // Entries that are not maps, or that lack a String uri, a String fileName or a numeric
            // fileSize, are skipped one by one rather than failing the batch.
            val filesList = mutableListOf<UploadFileSpec>()
            (map["files"] as? List<*>)?.forEach { item ->
                val fileMap = item as? Map<String, Any?> ?: return@forEach
                val uri = fileMap["uri"] as? String ?: return@forEach
                val fileName = fileMap["fileName"] as? String ?: return@forEach
                val totalBytes = (fileMap["fileSize"] as? Number)?.toLong() ?: return@forEach
                // remotePath prefers filePath, then remotePath, then fileName; fileName is
                // required above, so the last fallback always yields a value. An entry with only
                // uri, fileName a.jpg and fileSize gets remotePath a.jpg.
                val remotePath = (fileMap["filePath"] as? String)
                    ?: (fileMap["remotePath"] as? String)
                    ?: (fileMap["fileName"] as? String)
                val mimeType = fileMap["mimeType"] as? String
                filesList.add(
                    UploadFileSpec(
                        uri = uri,
                        fileName = fileName,
                        remotePath = remotePath,
                        mimeType = mimeType,
                        totalBytes = totalBytes,
                    )
                )
            }
            // Emptiness is checked after filtering, so a list whose entries were all skipped fails
            // the same way as a missing list.
            if (filesList.isEmpty()) {
                Assertions2.fail("files cannot be empty")
                return null
            }

            val apiConfigMap = map["apiConfig"] as? Map<String, Any?>
            if (apiConfigMap == null) {
                Assertions2.fail("apiConfig is required")
                return null
            }
            val createFileApiMap = apiConfigMap["createFileApi"] as? Map<String, Any?>
            if (createFileApiMap == null) {
                Assertions2.fail("createFileApi is required")
                return null
            }
            val createFileApi = UploadCreateFileApiConfig(
                method = (createFileApiMap["method"] as? String) ?: "POST",
                url = createFileApiMap["url"] as? String ?: run {
                    Assertions2.fail("createFileApi.url is required")
                    return null
                },
                headers = createFileApiMap["headers"] as? Map<String, Any?>,
                body = createFileApiMap["body"] as? Map<String, Any?>,
            )
            // carrier becomes initialResponseCarrier when it is numeric and is null otherwise.
            val apiConfig = UploadApiConfig(
                createFileApi = createFileApi,
                commonHeaders = apiConfigMap["commonHeaders"] as? Map<String, Any?>,
                initialResponseCarrier = (apiConfigMap["carrier"] as? Number)?.toInt(),
            )

            val optionsMap = map["options"] as? Map<String, Any?>
            // With no options map, both optionsMap and notificationMap are null and every option
            // below takes its default.
            val notificationMap = optionsMap?.get("notification") as? Map<String, Any?>
            val notification = if (notificationMap != null) {
                // Each template prefers its *Template key and falls back to the plain title or
                // content key.
                UploadNotificationOptions(
                    titleTemplate = (notificationMap["titleTemplate"] as? String)
                        ?: (notificationMap["title"] as? String),
                    contentTemplate = (notificationMap["contentTemplate"] as? String)
                        ?: (notificationMap["content"] as? String),
                    channelId = notificationMap["channelId"] as? String,
                    channelName = notificationMap["channelName"] as? String,
                )
            } else {
                // A missing notification map still yields default notification options, whereas
                // the download parser passes null.
                UploadNotificationOptions()
            }
            // copyContentUriToCacheThresholdBytes defaults to 50 × 1024 × 1024 = 52,428,800 bytes;
            // the other defaults match the download options.
            val options = UploadOptions(
                concurrency = (optionsMap?.get("concurrency") as? Number)?.toInt() ?: 3,
                maxRetries = (optionsMap?.get("maxRetries") as? Number)?.toInt() ?: 3,
                retryDelayMs = (optionsMap?.get("retryDelayMs") as? Number)?.toLong() ?: 1000L,
                copyContentUriToCacheThresholdBytes = (optionsMap?.get("copyContentUriToCacheThresholdBytes") as? Number)?.toLong()
                    ?: (50L * 1024L * 1024L),
                notification = notification,
            )

            return BatchRequest(
                folderId = folderId,
                taskName = taskName,
                apiConfig = apiConfig,
                files = filesList,
                options = options,
            )
        }

        /**
         * Copies the download task's fields under fixed keys; progress is passed as stored, and an
         * error becomes a code and message map, or null.
         */
        private fun downloadTaskToMap(task: DownloadTask2): Map<String, Any?> {
            val error = task.error?.let {
                mapOf(
                    "code" to it.code,
                    "message" to it.message,
                )
            }
            return mapOf(
                "taskId" to task.taskId,
                "folderId" to task.folderId,
                "taskName" to task.taskName,
                "status" to task.status,
                "totalFiles" to task.totalFiles,
                "completedFiles" to task.completedFiles,
                "failedFiles" to task.failedFiles,
                "transferredBytes" to task.transferredBytes,
                "totalBytes" to task.totalBytes,
                "progress" to task.progress,
                "speedBytesPerSec" to task.speedBytesPerSec,
                "createdAt" to task.createdAt,
                "updatedAt" to task.updatedAt,
                "error" to error,
                "downloadPath" to task.downloadPath,
            )
        }

        /**
         * Used for upload task records. Progress is derived as a fraction of bytes, so 25 of 200
         * bytes gives 0.125, and it is 0.0 when totalBytes is zero or negative, which avoids
         * dividing by zero. error is always null and no downloadPath key is sent.
         */
        private fun downloadTaskStatsToMap(stats: TaskRecordCopy): Map<String, Any?> {
            val progress = if (stats.totalBytes > 0) (stats.transferredBytes.toDouble() / stats.totalBytes.toDouble()) else 0.0
            return mapOf(
                "taskId" to stats.taskId,
                "folderId" to stats.folderId,
                "taskName" to stats.taskName,
                "status" to stats.status,
                "totalFiles" to stats.totalFiles,
                "completedFiles" to stats.completedFiles,
                "failedFiles" to stats.failedFiles,
                "transferredBytes" to stats.transferredBytes,
                "totalBytes" to stats.totalBytes,
                "progress" to progress,
                "speedBytesPerSec" to stats.speedBytesPerSec,
                "createdAt" to stats.createdAt,
                "updatedAt" to stats.updatedAt,
                "error" to null,
            )
        }

        /**
         * Maps a download file record; unlike the stats variant it includes localPath and takes
         * progress from the record.
         */
        private fun downloadFileTaskToMap(task: DownloadFileTask2): Map<String, Any?> {
            val error = task.error?.let {
                mapOf(
                    "code" to it.code,
                    "message" to it.message,
                )
            }
            return mapOf(
                "fileTaskId" to task.fileTaskId,
                "taskId" to task.taskId,
                "fileId" to task.fileId,
                "fileName" to task.fileName,
                "filePath" to task.filePath,
                "localPath" to task.localPath,
                "fileSize" to task.fileSize,
                "status" to task.status,
                "transferredBytes" to task.transferredBytes,
                "progress" to task.progress,
                "retryCount" to task.retryCount,
                "error" to error,
            )
        }

        /**
         * Used for upload file records. Progress is transferredBytes / fileSize, 0.0 when fileSize
         * is not positive; fileId is always an empty string, and serverOffset is sent where the
         * download variant sends localPath.
         */
        private fun downloadFileStatsToMap(stats: FileRecordCopy): Map<String, Any?> {
            val progress = if (stats.fileSize > 0) (stats.transferredBytes.toDouble() / stats.fileSize.toDouble()) else 0.0
            val error = stats.error?.let {
                mapOf(
                    "code" to it.code,
                    "message" to it.message,
                )
            }
            return mapOf(
                "fileTaskId" to stats.fileTaskId,
                "taskId" to stats.taskId,
                "fileId" to "",
                "fileName" to stats.fileName,
                "filePath" to stats.filePath,
                "fileSize" to stats.fileSize,
                "status" to stats.status,
                "transferredBytes" to stats.transferredBytes,
                "progress" to progress,
                "serverOffset" to stats.serverOffset,
                "retryCount" to stats.retryCount,
                "error" to error,
            )
        }
    }
}
