package com.telrerio.uploaddownload.upload

import android.content.Context
import com.telrerio.uploaddownload.download.ApiClientLogger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class UploadManager(
    private val context: Context,
    private val eventEmitter: (String, Map<String, Any>) -> Unit = { _, _ -> },
    private val logger: ((level: String, action: String, message: String, extra: Map<String, Any>?) -> Unit)? = null,
) {
    companion object {
        private const val TAG = "UploadManager"

        /** 128 MiB. */
        private const val UPLOAD_CHUNK_SIZE = 134217728L

        /** 50 MiB. */
        private const val OFFSET_TOLERANCE_BYTES = 52428800L

        private const val PROGRESS_THROTTLE_MS = 500L

        private const val CANCELLATION_REASON_RESTART = "pending"
    }

    internal val db = UploadDatabase.getInstance(context)
    // Adapter that forwards API client logs to the optional logger and drops them when none was
    // given.
    private val apiLogger = object : ApiClientLogger {
        override fun log(level: String, action: String, message: String, extra: Map<String, Any>?) {
            logger?.invoke(level, action, message, extra)
        }
    }
    private val apiClient = UploadApiClient(context, apiLogger)
    private val engine = UploadEngine(context)
    private val notificationHelper = UploadNotificationHelper(context)

    // SupervisorJob keeps one failing child coroutine from cancelling the other uploads in this
    // scope.
    private val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val batchJobs = ConcurrentHashMap<String, Job>()
    internal val activeUploads = ConcurrentHashMap<String, Job>()

    /**
     * Tracks the reason an upload is being cancelled.
     */
    internal val cancellationReasons = ConcurrentHashMap<String, String>()

    /**
     * In-memory pause flag per batchId.
     */
    internal val pausedBatches = ConcurrentHashMap<String, Boolean>()

    private val lastProgressEmit = ConcurrentHashMap<String, Long>()

    private val cachedTempFiles = ConcurrentHashMap<String, String>()
    private val cacheFallbackAttempted = ConcurrentHashMap<String, Boolean>()

    /** Per-batch history of (timestamp, bytes) pairs for speed calculation. */
    private val uploadBytesHistory = ConcurrentHashMap<String, List<Pair<Long, Long>>>()

    /** Maximum number of history entries to retain per batch. */
    private val UPLOAD_SPEED_HISTORY_SIZE = 20

    /** Speed-calculation window in milliseconds. */
    private val UPLOAD_SPEED_WINDOW_MS = 3000L

    /**
     * Per-batch exponential moving average (EMA) of calculated speed.
     */
    private val smoothedUploadSpeeds = ConcurrentHashMap<String, Long>()

    /** Smoothing factor for EMA: 0 < alpha ≤ 1. Smaller = smoother. */
    private val UPLOAD_SPEED_SMOOTHING_ALPHA = 0.25

    // Volatile so a value written by setGlobalConcurrency is seen by coroutines on other IO
    // threads. It changes only through that method, which keeps it at 1 or more.
    @Volatile
    var globalConcurrency: Int = 1
        private set

    /**
     * 更新全局最大并发任务数，并为所有批次重新调度。
     */
    suspend fun setGlobalConcurrency(maxConcurrency: Int) {
        // Values below 1 are rejected before anything changes, so globalConcurrency and the
        // limiter never hold 0 or a negative value.
        if (maxConcurrency < 1) {
            throw IllegalArgumentException("maxConcurrency must be at least 1")
        }
        globalConcurrency = maxConcurrency
        // 同步更新全局上传连接限制
        UploadLimiter.setGlobalConcurrency(maxConcurrency)
        // Only batches that have an entry in batchJobs are rescheduled with the new limit.
        for (batchId in batchJobs.keys) {
            startScheduler(batchId)
        }
    }

    suspend fun createBatch(params: CreateUploadBatchParams): String = withContext(Dispatchers.IO) {
        createBatchTask(params, this@UploadManager)
    }

    // Paused flags are restored first, then every batch the DAO reports as active is forced
    // unpaused, so a paused entry for the same batch cannot keep it from running.
    suspend fun restoreActiveTasks() = withContext(Dispatchers.IO) {
        // 先恢复暂停标记
        val pausedBatchList = db.batchDao().getByStatuses(listOf("paused"))
        for (batch in pausedBatchList) {
            pausedBatches[batch.batchId] = true
        }
        // 再启动活跃批次，并将其文件重置为 pending
        val activeBatches = db.batchDao().getActive()
        for (batch in activeBatches) {
            pausedBatches[batch.batchId] = false
            // File statuses of an active batch are reset to pending before its scheduler starts,
            // so the scheduler sees them as work to pick up.
            db.fileDao().bulkUpdateStatus(batch.batchId, "pending")
            startScheduler(batch.batchId)
        }
    }

    suspend fun getAllBatches(): List<UploadBatchTask> = withContext(Dispatchers.IO) {
        // Upload speed is computed at read time for each batch rather than read from the stored
        // row.
        db.batchDao().getAll().map { batch ->
            UploadBatchTask(
                batchId = batch.batchId,
                folderId = batch.folderId,
                taskName = batch.taskName,

                status = batch.status,
                totalFiles = batch.totalFiles,
                completedFiles = batch.completedFiles,
                failedFiles = batch.failedFiles,
                uploadedBytes = batch.uploadedBytes,
                totalBytes = batch.totalBytes,
                uploadSpeed = calculateUploadSpeed(batch.batchId),
                createdAt = batch.createdAt,
                updatedAt = batch.updatedAt
            )
        }
    }

    // Returns null when no batch row exists for the id.
    suspend fun getBatch(batchId: String): UploadBatchTask? = withContext(Dispatchers.IO) {
        db.batchDao().getById(batchId)?.let { batch ->
            UploadBatchTask(
                batchId = batch.batchId,
                folderId = batch.folderId,
                taskName = batch.taskName,
                status = batch.status,
                totalFiles = batch.totalFiles,
                completedFiles = batch.completedFiles,
                failedFiles = batch.failedFiles,
                uploadedBytes = batch.uploadedBytes,
                totalBytes = batch.totalBytes,
                uploadSpeed = calculateUploadSpeed(batchId),
                createdAt = batch.createdAt,
                updatedAt = batch.updatedAt
            )
        }
    }

    suspend fun getFiles(batchId: String): List<UploadFileTask> = withContext(Dispatchers.IO) {
        // A file has an error only when its errorCode is set. A missing message then becomes an
        // empty string.
        db.fileDao().getByBatchId(batchId).map { file ->
            UploadFileTask(
                taskId = file.taskId,
                batchId = file.batchId,
                fileName = file.fileName,
                remotePath = file.remotePath,
                fileSize = file.fileSize,
                status = file.status,
                uploadedBytes = file.uploadedBytes,
                serverOffset = file.serverOffset,
                retryCount = file.retryCount,
                error = file.errorCode?.let { code ->
                    UploadError(code, file.errorMessage ?: "")
                }
            )
        }
    }

}
