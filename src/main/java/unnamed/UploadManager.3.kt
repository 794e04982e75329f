/*
 * Recomputes an upload batch's counts and status from its stored file rows, keeps per-batch state
 * in memory, and publishes the result as a notification, a progress file and events. runUploadTask
 * is the entry point. It recounts the files in each status and writes progress and status back
 * through the batch DAO. It then updates pausedBatches and calls saveSnapshot, which works on the
 * IO scope and stores the written file's path in batchProgress for deleteTaskFile to remove later.
 * Every event goes through eventSender under a fixed channel name.
 */
package unnamed

import android.content.Context
import com.telrerio.uploaddownload.upload.UploadDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class UploadManager(
    private val context: Context?,
    val db: UploadDatabase,
    val eventSender: (String, Map<String, Any?>) -> Unit,
    onTaskCompleted: () -> Unit,
    clientId: String,
) {
    /**
     * Gets the same context, database, event sender and client id, and wraps the completion
     * callback in a lambda that calls the passed function each time.
     */
    val dispatcher = RetryConfig(context, db, eventSender, { onTaskCompleted() }, clientId)
    /**
     * SupervisorJob keeps one failed snapshot coroutine from cancelling others launched on this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val lock = Any()

    val activeUploads = ConcurrentHashMap<String, Boolean>()
    /**
     * Keyed by batch id and holds only true values, so the presence of a key alone marks a batch
     * as paused.
     */
    val pausedBatches = ConcurrentHashMap<String, Boolean>()
    /**
     * Maps a batch id to the path of its latest progress file. saveSnapshot sets it and
     * deleteTaskFile removes it.
     */
    val batchProgress = ConcurrentHashMap<String, String>()
    val batchStatuses = ConcurrentHashMap<String, String>()

    @Volatile
    var lastUpdateTime = 0L
    fun deleteTaskFile(batchId: String) {
        // remove hands back the old path, so a second call finds nothing and skips deletion.
        val progressPath = batchProgress.remove(batchId)
        if (progressPath != null) {
            try {
                File(progressPath).delete()
            } catch (e: Throwable) {
            }
        }
        batchStatuses.remove(batchId)
    }

    fun saveSnapshot(batchId: String) {
        // Returns at once, so when the caller resumes the snapshot file may not exist yet.
        scope.launch {
            try {
                // If the batch is no longer in the database, no notification, file or event is
                // produced.
                val batch = db.getBatchDao().getBatch(batchId) ?: return@launch
                val files = db.getFileDao().getFilesByBatch(batchId)
                val snapshot = BatchSnapshot(
                    batchId = batch.batchId,
                    callbackId = batch.callbackId,
                    status = batch.status,
                    totalFiles = batch.totalFiles,
                    completedFiles = batch.completedFiles,
                    errorFiles = batch.errorFiles,
                    totalBytes = batch.totalBytes,
                    uploadedBytes = batch.uploadedBytes,
                    createdAt = batch.createdAt,
                    updatedAt = batch.updatedAt,
                    previewPaths = batch.previewPaths,
                    files = files.map { f ->
                        FileSnapshot(
                            fileTaskId = f.fileTaskId,
                            filePath = f.filePath,
                            fileName = f.fileName,
                            fileSize = f.fileSize,
                            transferredBytes = f.transferredBytes,
                            status = f.status,
                            serverOffset = f.serverOffset,
                            retryCount = f.retryCount,
                            previewPath = f.previewPath,
                            fileIndex = f.fileIndex,
                            errorCode = f.errorCode,
                            errorMessage = f.errorMessage,
                            createdAt = f.createdAt,
                            updatedAt = f.updatedAt,
                        )
                    },
                )
                NotificationManager.updateUploadProgress(
                    context = context, batchId = batchId,
                    total = batch.totalFiles, completed = batch.completedFiles,
                    error = batch.errorFiles,
                    totalBytes = batch.totalBytes, uploadedBytes = batch.uploadedBytes,
                    status = batch.status,
                )
                // Passes the previous path to the saver and stores the path it returns, so the
                // next call sees this file.
                val path = ProgressFileManager.saveSync(
                    context = context,
                    snapshot = snapshot,
                    previousPath = batchProgress[batchId],
                )
                batchProgress[batchId] = path
                SnapshotTool.emitProgress(
                    eventSender = eventSender,
                    batch = batch,
                    files = files,
                    snapshotPath = path,
                )
            } catch (e: Exception) {
            }
        }
    }
    fun emitTaskStatusChanged(file: FileTaskRecord, status: String, error: TaskErrorInfo?) {
        // A ratio of bytes, so 250 of 1000 gives 0.25. A zero or negative size gives 0.0 instead
        // of dividing by zero.
        val progress = if (file.fileSize > 0) file.transferredBytes.toDouble() / file.fileSize else 0.0
        // When error is null, the "error" key is still sent, with a null value.
        val event = mapOf(
            "type" to "UPLOAD_FILE_TASK_STATUS_CHANGED",
            "taskId" to file.taskId,
            "fileTaskId" to file.fileTaskId,
            "fileName" to file.fileName,
            "filePath" to file.filePath,
            "fileSize" to file.fileSize,
            "status" to status,
            "transferredBytes" to file.transferredBytes,
            "progress" to progress,
            "serverOffset" to file.serverOffset,
            "retryCount" to file.retryCount,
            "error" to if (error != null) mapOf(
                "code" to error.code, "message" to error.message
            ) else null,
        )
        eventSender("ct-upload-download.uploadFileTaskStatusChanged", event)
    }
    //发送log事件
    fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>? = null) {
        // The timestamp is sent as epoch milliseconds converted to Double.
        val event = mapOf(
            "timestamp" to System.currentTimeMillis().toDouble(),
            "level" to level,
            "action" to action,
            "message" to message,
            "data" to data,
        )
        eventSender("ct-upload-download.log", event)
    }
    //对单个任务的重新验证
    suspend fun runUploadTask(batchId: String) {
        // For an unknown batch id, nothing is changed or emitted.
        val batch = db.getBatchDao().getBatch(batchId) ?: return
        val oldStatus = batch.status

        val fileDao = db.getFileDao()
        val totalCompleted = fileDao.countByStatus(batchId, "completed")
        val totalError = fileDao.countByStatus(batchId, "failed")
        val totalPending = fileDao.countByStatus(batchId, "pending")
        val totalUploading = fileDao.countByStatus(batchId, "uploading")
        val totalPaused = fileDao.countByStatus(batchId, "paused")
        // Only these five statuses are counted, so rows with any other status add nothing to
        // totalAll.
        val totalAll = totalCompleted + totalError + totalPending + totalUploading + totalPaused
        val totalUploadedBytes = fileDao.getUploadedBytes(batchId) ?: 0L

        // Branch order sets priority. A batch with 1 paused and 3 uploading files becomes paused.
        // With 2 completed and 1 failed it becomes failed. With no counted files it becomes
        // canceled.
        val newStatus = when {
            totalAll <= 0 -> "canceled"
            totalPaused > 0 -> "paused"
            totalUploading > 0 -> "uploading"
            totalPending > 0 -> "pending"
            totalError > 0 -> "failed"
            else -> "completed"
        }

        val batchDao = db.getBatchDao()
        // Writes the recounted completed, failed and byte values, while keeping total bytes from
        // the stored batch row.
        batchDao.updateProgress(batchId, totalCompleted, totalError, totalUploadedBytes, batch.totalBytes)
        batchDao.updateStatus(batchId, newStatus)

        val isPaused = newStatus == "paused"
        if (isPaused) {
            pausedBatches[batchId] = true
        } else {
            pausedBatches.remove(batchId)
        }

        // Called after both DAO writes, so the snapshot reads the recounted values.
        saveSnapshot(batchId)
        // Only runs when the recomputed status differs from the one read at the start.
        if (newStatus != oldStatus) updateBatchStatus(this, batchId, newStatus)

        // Only completed, failed and canceled call removeOthers. Paused, uploading and pending
        // leave other state untouched.
        when (newStatus) {
            "completed", "failed", "canceled" -> removeOthers(batchId)
        }

        // stopServiceIfIdle is reached only when isIdle returns true.
        if (!isIdle()) return

        stopServiceIfIdle()
    }
}
