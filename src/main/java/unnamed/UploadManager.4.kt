/*
 * Tracks upload files and batches in concurrent maps alongside a database taken from `dispatcher`,
 * and decides what happens when a file upload throws. `handleFailure` first checks whether the
 * file has a manual status in `runningTasks` and the error text looks like a cancellation. If so,
 * it records that status. Otherwise it either marks the file pending and waits with a growing
 * delay, or marks it failed with an error code. `isIdle` and `removeOthers` read the batch table
 * to report idleness or to schedule other unpaused batches.
 */
package unnamed

import com.telrerio.uploaddownload.upload.UploadDatabase
import com.telrerio.uploaddownload.upload.UploadOptions
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

class UploadManager {
    val dispatcher = RetryConfig()
    /**
     * Property initializers run in declaration order, so `dispatcher` must be declared above this
     * line.
     */
    val database = dispatcher.provideDatabase()

    /**
     * Maps a file id to a manual status string. `handleFailure` reads it to tell a pause or cancel
     * apart from a real error.
     */
    val runningTasks = ConcurrentHashMap<String, String?>()
    /**
     * Only an exact `true` counts as paused in `removeOthers`; a null or false value does not.
     */
    val pausedBatches = ConcurrentHashMap<String, Boolean?>()
    val dispatcher2 = CoroutineScopeHolder()
    val pendingTasks = ConcurrentHashMap<String, Boolean?>()

    val lock = Any()

    val batchProgress = ConcurrentHashMap<String, TaskProgress?>()
    val batchStatuses = ConcurrentHashMap<String, String?>()
    val fileStates = ConcurrentHashMap<String, FileProgress?>()

    /**
     * The result is always between 4 and 8: 2 cores give 4, 3 cores give 6, and 8 cores give 16,
     * which is cut to 8.
     */
    val concurrencyLimit = (Runtime.getRuntime().availableProcessors() * 2).coerceIn(4, 8)
    val finishedIds = ConcurrentHashMap.newKeySet<String>()
    val activeSchedulers = ConcurrentHashMap<String, Boolean>()

    /** Check if there are no active or queued uploads */
    suspend fun isIdle(): Boolean {
        // The database is queried only when `pendingTasks` is empty. Any batch row left in the
        // table keeps this false.
        return pendingTasks.isEmpty() && database.batchDao().getAll().isEmpty()
    }

    /** Calls [scheduleBatch] for every batch other than [batchId] that is not paused */
    suspend fun removeOthers(batchId: String) {
        val allTasks = database.batchDao().getAll()
        allTasks
            .filter { it.id != batchId && pausedBatches[it.id] != true }
            .forEach { record -> scheduleBatch(record.id) }
    }

    /** Start upload for a file with the given options */
    fun startUpload(request: SourceRequest, options: UploadOptions): SourceResult {
        // The result of `prepareSource` is returned unchanged, with `false` fixed as its third
        // argument.
        return prepareSource(request, options, false)
    }

    /** Handle upload failure — retry or report error */
    suspend fun handleFailure(record: TaskRecord, source: SourceRequest, options: UploadOptions, e: Exception) {
        val fileId = source.id
        // A null status skips the cancellation check, so even a "canceled" message goes on to the
        // retry or failure logic.
        val status = runningTasks[fileId]

        // Manual pause/cancel - don't report as error
        if (status != null && (e.message?.trim()?.lowercase()?.contains("canceled") == true
                    || e.message?.trim()?.lowercase()?.contains("cancelled") == true
                    || e.message?.trim()?.lowercase()?.contains("upload cancelled") == true
                    || e.message?.trim()?.lowercase()?.contains("stream closed") == true
                    || e.message?.trim()?.lowercase()?.contains("socket closed") == true)) {
            // The entry is removed on every branch below, before the status is stored.
            runningTasks.remove(fileId)
            when (status) {
                "paused" -> {
                    database.fileDao().updateStatus(fileId, "paused")
                    faceId(source, "paused", null)
                    saveSnapshot(record.id)
                }
                "pending" -> {
                    database.fileDao().updateStatus(fileId, "pending")
                    faceId(source, "pending", null)
                    saveSnapshot(record.id)
                }
                "canceled" -> {
                    database.fileDao().updateStatus(fileId, "canceled")
                    faceId(source, "canceled", null)
                    // Of these branches, only the canceled one deletes the task file.
                    deleteTaskFile(source.id)
                    saveSnapshot(record.id)
                }
                else -> {
                    // For any other status, the database row is left as it was and only the
                    // snapshot is saved.
                    saveSnapshot(record.id)
                }
            }
            return
        }

        val newRetryCount = source.retryCount + 1
        val fileName = source.fileName
        // For example, "HTTP_503" gives 503, while "HTTP_abc" or "Timeout" gives null.
        val httpCode = e.message?.let { msg ->
            if (msg.startsWith("HTTP_")) msg.removePrefix("HTTP_").toIntOrNull()
            else null
        }
        // This yields "HTTP_503" for a parsed code; otherwise it is the `UploadException` code, or
        // "UPLOAD_ERROR" for any other exception.
        val errorCode = httpCode?.let { "HTTP_$it" } ?: when (e) {
            is UploadException -> e.code.toString()
            else -> "UPLOAD_ERROR"
        }
        val errorMessage = e.message ?: "Unknown error"

        // A null `httpCode` is not in the range, so HTTP_503 can retry, while HTTP_404 or any
        // `UploadException` fails at once.
        val isAuthError = e is UploadException || httpCode in 400..499

        emitLog(
            "debug", "handleFailure", "PUT upload failed", mapOf(
                "taskId" to fileId,
                "fileName" to fileName,
                "fileSize" to source.fileSize,
                "uploadedBytes" to source.uploadedBytes,
                "retryCount" to source.retryCount,
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
                "exceptionClass" to e::class.java.simpleName,
                "stackTrace" to stackTraceString(e).take(500)
            )
        )

        // With `maxRetries` = 3, a source at `retryCount` 2 retries as attempt 3, but one at 3
        // becomes 4 and fails.
        if (!isAuthError && newRetryCount <= options.maxRetries) {
            emitLog(
                "warn", "handleFailure", "Upload failed, will retry", mapOf(
                    "taskId" to fileId,
                    "fileName" to fileName,
                    "retryCount" to newRetryCount,
                    "maxRetries" to options.maxRetries,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            database.fileDao().updateStatusWithRetry(fileId, "pending", null, null, newRetryCount)
            // The delay grows linearly: with `retryDelayMs` = 1000, the third retry waits 3000 ms
            // after the row is reset to pending.
            delay(options.retryDelayMs * newRetryCount)
        } else {
            emitLog(
                "error", "handleFailure", "Upload failed permanently", mapOf(
                    "taskId" to fileId,
                    "fileName" to fileName,
                    "retryCount" to newRetryCount,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            // The error code and message are stored, passed to `faceId`, and the snapshot is saved
            // before the task file is deleted.
            database.fileDao().updateStatusWithRetry(fileId, "failed", errorCode, errorMessage, newRetryCount)
            faceId(source, "failed", TaskErrorInfo(errorCode, errorMessage))
            saveSnapshot(record.id)
            deleteTaskFile(source.id)
        }
    }
}
