/*
 * Runs batched file uploads whose batches and files live as rows behind db's batch and file DAOs,
 * with the row status strings as the shared state machine. createBatch inserts rows and starts a
 * per-batch scheduler coroutine. The scheduler repeatedly picks pending files and runs one upload
 * job per file, and each upload prepares a source, registers it with the API client, asks for the
 * server offset and streams the rest through the engine. Pause, resume and cancel calls write a
 * reason into cancellationReasons before cancelling a running upload, so the upload's catch block
 * or handleFailure records paused, pending or canceled rather than failed. Progress and status
 * changes are written back to the rows and reported through the eventEmitter callback, mostly from
 * coroutines launched in managerScope.
 */
package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import android.util.Log
import com.telrerio.uploaddownload.download.ApiClientLogger
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * eventEmitter receives an event name and a map payload for every progress, status and log event,
 * and logger receives the API client's log calls. getInstance builds the shared instance with both
 * defaults, so that instance's events go to a no-op lambda and its API logging is dropped.
 */
class UploadManager(
    private val context: Context,
    private val eventEmitter: (String, Map<String, Any?>) -> Unit = { _, _ -> },
    private val logger: ((level: String, action: String, message: String, extra: Map<String, Any?>?) -> Unit)? = null,
) {
    // offset and limit select one page of a batch's files. A null or empty statusFilter means no
    // status filter, and sortBy picks which of three DAO queries orders the rows.
    data class GetUploadFilesParams(
        val batchId: String,
        val offset: Int,
        val limit: Int,
        val statusFilter: List<String>?,
        val sortBy: UploadFileTaskSortBy = UploadFileTaskSortBy.STATUS_PRIORITY,
    )

    // total counts every row that matches the filter, not just this page. hasMore is offset +
    // items.size < total: for example, offset 20 with 10 items and total 35 gives true, and total
    // 30 gives false.
    data class GetUploadFilesResult(
        val items: List<UploadFileTask>,
        val total: Int,
        val hasMore: Boolean,
    )

    companion object {
        private const val TAG = "UploadManager"

        /** 128 MiB. */
        private const val UPLOAD_CHUNK_SIZE = 134217728L

        /** 50 MiB. */
        private const val OFFSET_TOLERANCE_BYTES = 52428800L

        /**
         * Minimum gap in milliseconds between two batch progress events that onProgress sends for
         * the same batch.
         */
        private const val PROGRESS_THROTTLE_MS = 500L

        /**
         * Reason written by restartUploadingFiles. The "pending" branches in uploadSingleFile's
         * catch block and in handleFailure then put the file back to pending instead of paused or
         * failed.
         */
        private const val CANCELLATION_REASON_RESTART = "pending"

        /**
         * Volatile, so that a thread reading it outside the lock in getInstance sees a fully
         * assigned instance.
         */
        @Volatile
        private var INSTANCE: UploadManager? = null
        
        /**
         * Double-checked locking: the second null check inside synchronized stops two racing
         * callers from both building an instance. The instance holds the application context
         * rather than the caller's context.
         */
        fun getInstance(context: Context): UploadManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: UploadManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    internal val db = UploadDatabase.getInstance(context)
    // Adapts ApiClientLogger to the optional logger lambda; when logger is null, every API log
    // call is discarded.
    private val apiLogger = object : ApiClientLogger {
        override fun log(level: String, action: String, message: String, data: Map<String, Any?>) {
            logger?.invoke(level, action, message, data)
        }
    }
    private val apiClient = UploadApiClient(context, apiLogger)
    private val engine = UploadEngine(context)
    private val notificationHelper = UploadNotificationHelper(context)

    // Uses SupervisorJob, so one failing scheduler or upload child does not cancel the scope or
    // any other batch's jobs.
    private val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // At most one scheduler job per batchId. startScheduler checks it before launching,
    // runScheduler's finally removes its own entry, and the pause and resume paths cancel and
    // remove entries themselves.
    private val batchJobs = ConcurrentHashMap<String, Job>()
    // Maps a file taskId to its running upload job. runScheduler adds entries with putIfAbsent, so
    // each file has only one live job, and the job's finally removes the entry.
    internal val activeUploads = ConcurrentHashMap<String, Job>()

    // Maps a taskId to "paused", "canceled" or "pending". It must be written before the job is
    // cancelled: uploadSingleFile refuses to start while an entry exists, onProgress ignores
    // reports for it, and the catch paths pick the final file status from it.
    internal val cancellationReasons = ConcurrentHashMap<String, String>()

    /**
     * In-memory pause flag per batchId.
     */
    internal val pausedBatches = ConcurrentHashMap<String, Boolean>()

    // Time in milliseconds of the last batch progress event that onProgress sent, per batchId. A
    // missing entry counts as 0, so the first report for a batch is always sent.
    private val lastProgressEmit = ConcurrentHashMap<String, Long>()

    // Maps a taskId to the absolute path of the cache copy made by prepareSource. A later attempt
    // reuses that path while the file still exists, and cleanupTempFile deletes it.
    private val cachedTempFiles = ConcurrentHashMap<String, String>()
    // Marks a taskId whose INPUT_STREAM_ERROR fallback has been tried once. A second stream
    // failure then goes to handleFailure instead of recursing again.
    private val cacheFallbackAttempted = ConcurrentHashMap<String, Boolean>()

    /** Per-batch history of (timestamp, bytes) pairs for speed calculation. */
    private val uploadBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()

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

    // Mirrors the last value given to setGlobalConcurrency. runScheduler reads its round size from
    // UploadLimiter.getGlobalConcurrency, not from this field.
    @Volatile
    var globalConcurrency: Int = 1
        private set

    /**
     * 更新全局最大并发任务数，并为所有批次重新调度。
     */
    suspend fun setGlobalConcurrency(maxConcurrency: Int) {
        // Zero or a negative value is rejected before any state changes.
        if (maxConcurrency < 1) {
            throw IllegalArgumentException("maxConcurrency must be at least 1")
        }
        globalConcurrency = maxConcurrency
        // 同步更新全局上传连接限制
        UploadLimiter.setGlobalConcurrency(maxConcurrency)
        // startScheduler returns at once for a batch whose job is still active, so only batches
        // with a finished job get a new scheduler. Running schedulers read the new limit from
        // UploadLimiter when their next round starts.
        for (batchId in batchJobs.keys) {
            startScheduler(batchId)
        }
    }

    suspend fun createBatch(params: CreateUploadBatchParams): String = withContext(Dispatchers.IO) {
        createBatchTask(params)
    }

    // The paused flags are set first, then every batch returned by getActive gets its flag set to
    // false, its files moved to pending and a scheduler started. A batch that appears in both
    // lists ends up unpaused, because the second loop writes last.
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
            // Needed because the scheduler selects only files whose status is "pending".
            db.fileDao().bulkUpdateStatus(batch.batchId, "pending")
            startScheduler(batch.batchId)
        }
    }

    // speedBytesPerSec comes from the in-memory sample history, so it is 0 for a batch with fewer
    // than two samples, for example one that has not reported progress in this process.
    suspend fun getAllBatches(): List<UploadBatchTask> = withContext(Dispatchers.IO) {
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
                speedBytesPerSec = calculateUploadSpeed(batch.batchId),
                createdAt = batch.createdAt,
                updatedAt = batch.updatedAt
            )
        }
    }

    // Returns null when no row exists for batchId. Like getAllBatches, it computes the speed
    // through calculateUploadSpeed, which also updates the stored moving average.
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
                speedBytesPerSec = calculateUploadSpeed(batchId),
                createdAt = batch.createdAt,
                updatedAt = batch.updatedAt
            )
        }
    }

    // An UploadError is built only when errorCode is set, and a missing errorMessage becomes an
    // empty string.
    suspend fun getFiles(batchId: String): List<UploadFileTask> = withContext(Dispatchers.IO) {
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

    // Cancels every upload and scheduler job without waiting for them, clears the in-memory maps,
    // and then deletes all batch and file rows.
    suspend fun clearAllTasks() {
        withContext(Dispatchers.IO) {
            for ((_, job) in activeUploads) {
                job.cancel()
            }
            activeUploads.clear()
            for ((_, job) in batchJobs) {
                job.cancel()
            }
            batchJobs.clear()
            pausedBatches.clear()
            cancellationReasons.clear()
            uploadBytesHistory.clear()
            lastProgressEmit.clear()
            smoothedUploadSpeeds.clear()
            db.batchDao().deleteAll()
            db.fileDao().deleteAll()
        }
    }

    // The order matters: files and batch status are reset first, then the pause flag is removed,
    // because startScheduler refuses to launch while the flag is true; progress is sent last so it
    // reflects the reset rows.
    suspend fun retryFailedFiles(batchId: String) {
        withContext(Dispatchers.IO) {
            db.fileDao().resetFailedFiles(batchId)
            db.batchDao().resetBatchStatusForRetry(batchId)
            pausedBatches.remove(batchId)
            startScheduler(batchId)
            emitBatchProgress(batchId)
        }
    }

    suspend fun retryAllFailedFiles() {
        withContext(Dispatchers.IO) {
            // Collect the affected batches before the failed files are reset
            val batchIds = db.fileDao().getBatchIdsWithFailedFiles()
            db.fileDao().resetAllFailedFiles()
            // For each collected batch the pause flag is removed before startScheduler, which
            // would otherwise return without launching.
            for (batchId in batchIds) {
                db.batchDao().resetBatchStatusForRetry(batchId)
                pausedBatches.remove(batchId)
                emitBatchProgress(batchId)
                startScheduler(batchId)
            }
        }
    }

    // Returns the batches it paused, the batches that were already paused and an always-empty
    // error list. Only batches in pending, uploading or paused status are looked at.
    suspend fun pauseAll(): Map<String, Any> = withContext(Dispatchers.IO) {
        val pausedTaskIds = ArrayList<String>()
        val alreadyPausedIds = ArrayList<String>()
        val batches = db.batchDao().getByStatuses(listOf("pending", "uploading", "paused"))
        for (batch in batches) {
            if (batch.status == "paused") {
                alreadyPausedIds.add(batch.batchId)
                continue
            }
            // The flag is set before any job is cancelled, so a scheduler loop checking it stops,
            // and startScheduler refuses to relaunch the batch.
            pausedBatches[batch.batchId] = true
            db.batchDao().updateStatus(batch.batchId, "paused")
            db.fileDao().bulkUpdateStatus(batch.batchId, "paused")
            emitBatchStatusChanged(batch.batchId, "paused")
            pausedTaskIds.add(batch.batchId)
        }
        // Mark running uploads as paused so their cancellation is not treated as a failure
        for ((uploadKey, job) in activeUploads) {
            // Every running upload gets this reason, whatever batch it belongs to. The map may
            // lose entries while it is iterated, because each job's finally removes itself, and
            // ConcurrentHashMap iteration tolerates that.
            cancellationReasons[uploadKey] = "paused"
            // Waits until the upload's catch block has written the "paused" status, so no write
            // from it lands after this call returns.
            job.cancelAndJoin()
        }
        // Schedulers are cancelled only after their uploads have stopped, and the map is then
        // emptied.
        for (job in batchJobs.values) {
            job.cancel()
        }
        batchJobs.clear()
        mapOf(
            "pausedTaskIds" to pausedTaskIds,
            "alreadyPausedIds" to alreadyPausedIds,
            "errors" to emptyList<Any>()
        )
    }

    // Every batch whose stored status is "paused" becomes pending and gets a new scheduler. Every
    // other batch, including completed, failed or canceled ones, is reported in alreadyRunningIds.
    suspend fun resumeAll(): Map<String, Any> = withContext(Dispatchers.IO) {
        val resumedTaskIds = mutableListOf<String>()
        val alreadyRunningIds = mutableListOf<String>()

        val batches = db.batchDao().getAll()
        for (batch in batches) {
            if (batch.status == "paused") {
                pausedBatches[batch.batchId] = false
                // Leftover reasons from the pause are removed, because uploadSingleFile skips any
                // file that still has one.
                db.fileDao().getByBatchId(batch.batchId).forEach { cancellationReasons.remove(it.taskId) }
                db.batchDao().updateStatus(batch.batchId, "pending")
                db.fileDao().bulkUpdateStatus(batch.batchId, "pending")
                emitBatchStatusChanged(batch.batchId, "pending")

                // Any old scheduler is cancelled and removed first, so startScheduler launches a
                // new job instead of returning early on an active one.
                batchJobs[batch.batchId]?.cancel()
                batchJobs.remove(batch.batchId)

                startScheduler(batch.batchId)
                resumedTaskIds.add(batch.batchId)
            } else {
                alreadyRunningIds.add(batch.batchId)
            }
        }

        mapOf(
            "resumedTaskIds" to resumedTaskIds,
            "alreadyRunningIds" to alreadyRunningIds,
            "errors" to emptyList<Any>()
        )
    }

    // Marks every batch canceled, whatever its status, and keeps the rows. cancelBatch, by
    // contrast, deletes them.
    suspend fun cancelAll(): Map<String, Any> = withContext(Dispatchers.IO) {
        val cancelledTaskIds = mutableListOf<String>()
        val batches = db.batchDao().getAll()

        for (batch in batches) {
            val files = db.fileDao().getByBatchId(batch.batchId)
            // Reasons are written for all files before any job is cancelled, so each running
            // upload's catch block records "canceled" and deletes its temp file.
            cancellationReasons.putAll(files.associate { it.taskId to "canceled" })
            db.batchDao().updateStatus(batch.batchId, "canceled")
            db.fileDao().bulkUpdateStatus(batch.batchId, "canceled")
            for (file in db.fileDao().getByBatchId(batch.batchId)) {
                db.fileDao().setStatusOnly(file.taskId, "canceled")
            }
            emitBatchStatusChanged(batch.batchId, "canceled")
            cancelledTaskIds.add(batch.batchId)
        }

        // Cancel all in-memory jobs
        for (job in batchJobs.values) { job.cancel() }
        // Joins each upload so its status write finishes before the foreground check below.
        for ((_, job) in activeUploads) { job.cancelAndJoin() }
        // The service stops only when isIdle finds no entries in activeUploads and no batches from
        // getActive.
        stopForegroundIfIdle()

        mapOf(
            "cancelledTaskIds" to cancelledTaskIds,
            "errors" to emptyList<Any>()
        )
    }

    // ─── pauseBatch / resumeBatch ─────────────────────────────────────────────

    suspend fun pauseBatch(batchId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        // A missing batch yields one NOT_FOUND error and empty id lists.
        val batch = db.batchDao().getById(batchId)
            ?: return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to batchId, "reason" to "NOT_FOUND"))
            )

        // "Already paused" is decided by the in-memory flag, not by the stored batch status.
        if (pausedBatches[batchId] == true) {
            return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to listOf(batchId),
                "errors" to emptyList<String>()
            )
        }

        pausedBatches[batchId] = true
        db.batchDao().updateStatus(batchId, "paused")
        db.fileDao().bulkUpdateStatus(batchId, "paused")
        emitBatchStatusChanged(batchId, "paused")

        // Cancel active uploads that belong to this batch
        activeUploads.entries.filter {
            // Each running upload's batch is found by reading its file row; uploads whose row no
            // longer exists are not cancelled here.
            val f = db.fileDao().getById(it.key)
            f?.batchId == batchId
        }.forEach { (id, job) ->
            cancellationReasons[id] = "paused"
            // Joined one by one, so each upload's "paused" write completes before the scheduler is
            // cancelled below.
            job.cancelAndJoin()
        }

        batchJobs[batchId]?.cancel()
        batchJobs.remove(batchId)

        mapOf(
            "pausedTaskIds" to listOf(batchId),
            "alreadyPausedIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

    suspend fun resumeBatch(batchId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        val batch = db.batchDao().getById(batchId)
            ?: return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to batchId, "reason" to "NOT_FOUND"))
            )

        // The in-memory flag decides: a batch whose flag is absent, for example one stored as
        // paused but never flagged in this process, is reported as already running and not
        // resumed.
        if (pausedBatches[batchId] != true) {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to listOf(batchId),
                "errors" to emptyList<String>()
            )
        }

        pausedBatches[batchId] = false
        // Clears the reasons left by the pause for every file of the batch, so uploadSingleFile
        // does not skip them.
        db.fileDao().getByBatchId(batchId).forEach { cancellationReasons.remove(it.taskId) }
        db.batchDao().updateStatus(batchId, "pending")
        db.fileDao().bulkUpdateStatus(batchId, "pending")
        emitBatchStatusChanged(batchId, "pending")

        // Cancelling and removing any old scheduler lets startScheduler launch a fresh one that
        // rereads the batch and its options.
        batchJobs[batchId]?.cancel()
        batchJobs.remove(batchId)
        startScheduler(batchId)

        mapOf(
            "resumedTaskIds" to listOf(batchId),
            "alreadyRunningIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

    // Cancels every running upload of the batch, marks it canceled, then removes the batch and its files.
    suspend fun cancelBatch(batchId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        // A missing batch is reported as NOT_FOUND and nothing is cancelled.
        val batch = db.batchDao().getById(batchId)
        if (batch == null) {
            return@withContext mapOf("cancelledTaskIds" to emptyList<String>(), "errors" to listOf(mapOf("taskId" to batchId, "reason" to "NOT_FOUND")))
        }

        // Finds this batch's running uploads by reading each upload's file row.
        val defs = activeUploads.filter { entry ->
            db.fileDao().getById(entry.key)?.batchId == batchId
        }
        // The reason goes in before cancelAndJoin, so each upload's catch block records "canceled"
        // and deletes its cache copy before the rows are deleted below.
        defs.forEach { (taskId, job) -> cancellationReasons[taskId] = "canceled"; job.cancelAndJoin() }

        db.batchDao().updateStatus(batchId, "canceled")
        db.fileDao().bulkUpdateStatus(batchId, "canceled")
        emitBatchStatusChanged(batchId, "canceled")

        // Files are deleted before their batch row.
        db.fileDao().deleteByBatchId(batchId)
        db.batchDao().delete(batchId)

        // Speed samples and the moving average for the deleted batch are dropped.
        uploadBytesHistory.remove(batchId)
        smoothedUploadSpeeds.remove(batchId)

        mapOf("cancelledTaskIds" to listOf(batchId), "errors" to emptyList<Map<String, String>>())
    }

    // Cancels a single file; on first cancellation its size is taken out of the batch totals.
    suspend fun cancelFile(taskId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        // A missing file is reported as NOT_FOUND.
        val file = db.fileDao().getById(taskId)
        if (file == null) return@withContext mapOf("cancelledTaskIds" to emptyList<String>(), "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND")))

        // Totals are cut only on the first cancel of a file, so a repeated call does not subtract
        // twice. For example, 5 files and 1000 bytes with a 300-byte file gives 4 files and 700
        // bytes, and max keeps both at 0 or more.
        if (file.status != "canceled") {
            db.fileDao().setStatusOnly(taskId, "canceled")
            val batch = db.batchDao().getById(file.batchId)
            if (batch != null) {
                val newTotal = max(0, batch.totalFiles - 1)
                val newBytes = max(0L, batch.totalBytes - file.fileSize)
                db.batchDao().updateTotals(batch.batchId, newTotal, newBytes)
            }
            // Clears the speed state, because the batch byte counts have changed under the stored
            // samples.
            uploadBytesHistory.remove(file.batchId)
            smoothedUploadSpeeds.remove(file.batchId)
        }

        // Set even when no upload is running. The entry then stays, and uploadSingleFile skips
        // this task if it is ever started.
        cancellationReasons[taskId] = "canceled"
        activeUploads[taskId]?.cancelAndJoin()

        // The row is reread after the upload has stopped, so the event carries its latest bytes;
        // the earlier snapshot is used if the row has gone.
        val updated = db.fileDao().getById(taskId) ?: file
        // May set the batch to canceled when no file is left in a counted status, which also
        // cancels its scheduler.
        reconcileBatchStatus(file.batchId)
        emitFileStatus(updated, "canceled", null)
        emitBatchProgress(file.batchId)

        mapOf("cancelledTaskIds" to listOf(taskId), "errors" to emptyList<Map<String, String>>())
    }

    /**
     * 暂停单个任务
     */
    suspend fun pauseFile(taskId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        // A missing file is reported as NOT_FOUND.
        val file = db.fileDao().getById(taskId)
        
        if (file == null) {
            return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
            )
        }
        
        // A file whose stored status is already "paused" is reported without being changed.
        if (file.status == "paused") {
            return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to listOf(taskId),
                "errors" to emptyList<String>()
            )
        }
        
        // The row is marked paused before the reason and the cancel, so an upload that has not
        // started yet fails its pre-start check and throws.
        db.fileDao().updateStatus(taskId, "paused", null, null, file.retryCount)
        cancellationReasons[taskId] = "paused"
        // Waits for the upload to stop, so that its last status write cannot land after a resume
        activeUploads[taskId]?.cancelAndJoin()
        
        // The event uses the row read before the update, with the status overridden to "paused".
        emitFileStatus(file, "paused", null)
        emitBatchProgress(file.batchId)
        
        // Only pause the whole batch once no file in it is still pending or uploading
        val activeFiles = db.fileDao().getByBatchAndStatuses(file.batchId, listOf("pending", "uploading"), 1)
        // Some file can still run, so only this file is paused and the batch keeps its scheduler.
        if (activeFiles.isNotEmpty()) {
            return@withContext mapOf(
                "pausedTaskIds" to listOf(taskId),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to emptyList<String>()
            )
        }
        
        // No file is pending or uploading, so the batch is flagged and stored as paused and its
        // scheduler is stopped.
        pausedBatches[file.batchId] = true
        db.batchDao().updateStatus(file.batchId, "paused")
        emitBatchStatusChanged(file.batchId, "paused")
        
        batchJobs[file.batchId]?.cancel()
        batchJobs.remove(file.batchId)
        
        return@withContext mapOf(
            "pausedTaskIds" to listOf(taskId),
            "alreadyPausedIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

    /**
     * 恢复单个任务
     */
    suspend fun resumeFile(taskId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        // A missing file is reported as NOT_FOUND.
        val file = db.fileDao().getById(taskId)
        
        if (file == null) {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
            )
        }
        
        // Only a file whose stored status is "paused" can be resumed; any other status is reported
        // as already running.
        if (file.status != "paused") {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to listOf(taskId),
                "errors" to emptyList<String>()
            )
        }
        
        // The flag is removed rather than set to false. Other paused files in the batch stay
        // paused, because only this file is moved to pending.
        pausedBatches.remove(file.batchId)
        // A stop reason left by the pause would keep the file from starting again
        cancellationReasons.remove(taskId)
        db.fileDao().updateStatus(taskId, "pending", null, null, file.retryCount)
        
        // The batch becomes uploading if some file is still uploading, and pending otherwise.
        val hasUploading = db.fileDao().getByBatchAndStatuses(file.batchId, listOf("uploading"), 1).isNotEmpty()
        val batchStatus = if (hasUploading) "uploading" else "pending"
        db.batchDao().updateStatus(file.batchId, batchStatus)
        
        emitFileStatus(file, "pending", null)
        emitBatchStatusChanged(file.batchId, batchStatus)
        emitBatchProgress(file.batchId)
        
        // If a scheduler is still active, startScheduler returns early and the running loop finds
        // this pending file in its next query.
        startScheduler(file.batchId)
        
        return@withContext mapOf(
            "resumedTaskIds" to listOf(taskId),
            "alreadyRunningIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

    // Not suspending, so it can be called from any of the state-changing methods. It launches a
    // scheduler only when there is no active job for the batch and the batch is not flagged
    // paused.
    internal fun startScheduler(batchId: String) {
        emitLog("debug", "startScheduler", "Attempting to start scheduler", mapOf(
            "batchId" to batchId, 
            "alreadyHasJob" to batchJobs.containsKey(batchId),
            "isPaused" to (pausedBatches[batchId] == true)
        ))
        
        val existingJob = batchJobs[batchId]
        // A live scheduler already handles every pending file of the batch, so a second one is
        // never launched.
        if (existingJob?.isActive == true) {
            emitLog("debug", "startScheduler", "Scheduler not started - already running", mapOf("batchId" to batchId))
            return
        }
        
        // Drop a finished job so a new one can be started
        existingJob?.let { batchJobs.remove(batchId) }
        
        // A paused batch gets no scheduler until its flag is cleared or set to false.
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "startScheduler", "Scheduler not started - already running or paused", mapOf("batchId" to batchId))
            return
        }
        
        // Launched in managerScope, so the scheduler outlives the coroutine that asked for it.
        batchJobs[batchId] = managerScope.launch {
            runScheduler(batchId)
        }
        emitLog("debug", "startScheduler", "Scheduler job started", mapOf("batchId" to batchId))
    }

    // Loads the batch, marks it uploading, then processes pending files in rounds. When none are
    // left it ends the batch as paused or finalized, unless some file is still uploading.
    private suspend fun runScheduler(batchId: String) {
        emitLog("debug", "runScheduler", "Starting scheduler", mapOf("batchId" to batchId))
        val batch = db.batchDao().getById(batchId) ?: run {
            emitLog("error", "runScheduler", "Batch not found", mapOf("batchId" to batchId))
            return
        }
        // Options and API config are parsed once per scheduler run, so a change only takes effect
        // when a new scheduler starts.
        val options = UploadOptions.fromJson(batch.optionsJson)
        val apiConfig = UploadApiConfig.fromJson(batch.apiConfigJson)

        emitLog("debug", "runScheduler", "Batch loaded", mapOf(
            "batchId" to batchId,
            "status" to batch.status,
            "totalFiles" to batch.totalFiles
        ))

        // The row is read again, because a pause or cancel may have landed between the launch and
        // this point.
        val batchNow = db.batchDao().getById(batchId)
        if (batchNow == null || pausedBatches[batchId] == true || batchNow.status == "paused" || batchNow.status == "canceled") {
            emitLog("debug", "runScheduler", "Batch was paused or cancelled before activation", mapOf(
                "batchId" to batchId,
                "status" to batchNow?.status,
                "isPaused" to (pausedBatches[batchId] == true)
            ))
            batchJobs.remove(batchId)
            return
        }

        // The foreground service starts before any upload begins.
        startForegroundIfNeeded(options.notification)
        db.batchDao().updateStatus(batchId, "uploading")
        emitBatchProgress(batchId)

        // Checked again, because the writes above suspend and a pause may have arrived meanwhile.
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
            batchJobs.remove(batchId)
            return
        }

        // From here on the scheduler entry is dropped however the loop ends, including on failure.
        try {
            // Each round takes up to batchSize pending files and waits for all of them before
            // querying again. With a limit of 3 and 7 pending files, the rounds hold 3, 3 and 1,
            // and a slow file delays the next round.
            while (true) {
                if (pausedBatches[batchId] == true) {
                    emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
                    return
                }
                // Read on every round, so a setGlobalConcurrency call changes the size of the
                // following round.
                val batchSize = UploadLimiter.getGlobalConcurrency()

                emitLog("debug", "runScheduler", "Scheduling batch", mapOf("batchId" to batchId, "batchSize" to batchSize))
                // Files put back to pending by a retry, a partial upload or a resume are picked up
                // again here.
                val pending = db.fileDao().getByBatchAndStatuses(batchId, listOf("pending"), batchSize)

                emitLog("debug", "runScheduler", "Got pending files", mapOf(
                    "batchId" to batchId,
                    "pendingFilesCount" to pending.size,
                    "fileNames" to pending.map { it.fileName }
                ))

                // The loop ends only when no file is pending.
                if (pending.isEmpty()) break

                // mapNotNull drops the jobs that lost the putIfAbsent race, so only registered
                // jobs are joined.
                val jobs = pending.mapNotNull { file ->
                    emitLog("debug", "runScheduler", "Launching upload job for file", mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "batchId" to batchId
                    ))
                    // Launched in managerScope, not as a child of this scheduler, so cancelling
                    // the scheduler does not cancel running uploads. The pause and cancel paths
                    // stop those uploads through activeUploads instead.
                    val job = managerScope.async {
                        try {
                            emitLog("debug", "runScheduler", "Upload job started", mapOf(
                                "taskId" to file.taskId,
                                "fileName" to file.fileName
                            ))
                            // The per-file job runs inside UploadLimiter.withUploadSlot.
                            UploadLimiter.withUploadSlot {
                                UploadSingleFileJob(this@UploadManager, batch, file, apiConfig, options)()
                            }
                        } catch (e: Exception) {
                            // Every Exception, including the CancellationException from a paused
                            // or canceled file, is logged and swallowed here, so the Deferred
                            // never fails.
                            emitLog("error", "runScheduler", "Upload job failed", mapOf(
                                "taskId" to file.taskId,
                                "error" to e.message,
                                "exceptionClass" to e.javaClass.simpleName
                            ))
                        } finally {
                            // Removes the entry on every exit path, so isIdle and the pause paths
                            // see only running uploads.
                            activeUploads.remove(file.taskId)
                        }
                    }
                    // When a job for this taskId is already registered, the new job is cancelled
                    // and the existing one is left alone.
                    if (activeUploads.putIfAbsent(file.taskId, job) != null) {
                        emitLog("warn", "runScheduler", "Job already exists, cancelling new job", mapOf("taskId" to file.taskId))
                        job.cancel()
                        null
                    } else {
                        job
                    }
                }
                // joinAll, as a file canceled or paused on its own must not end the batch's scheduler
                jobs.joinAll()

                emitLog("debug", "runScheduler", "Batch completed", mapOf(
                    "batchId" to batchId,
                    "processedFiles" to pending.size
                ))

                delay(100)
            }

            // A file still uploading belongs to a job outside this scheduler's rounds, so the
            // batch is left as it is.
            val uploadingFiles = db.fileDao().getByBatchAndStatuses(batchId, listOf("uploading"), 1)
            emitLog("debug", "runScheduler", "No pending files", mapOf(
                "batchId" to batchId,
                "uploadingFilesCount" to uploadingFiles.size
            ))

            if (uploadingFiles.isNotEmpty()) {
                return
            }

            // Paused files keep the batch paused instead of finalized. Canceled files count as
            // neither pending nor paused here.
            val pausedFiles = db.fileDao().getByBatchAndStatuses(batchId, listOf("paused"), 1)
            if (pausedFiles.isEmpty()) {
                finalizeBatch(batchId)
            } else {
                pausedBatches[batchId] = true
                db.batchDao().updateStatus(batchId, "paused")
                emitBatchStatusChanged(batchId, "paused")
            }
        } finally {
            // Runs however the loop ends, so a failed or cancelled scheduler never blocks
            // startScheduler from launching a new one.
            batchJobs.remove(batchId)
        }
    }

    // Uploads one file: a pre-start check, source preparation, checksum, create record, and then
    // an instant finish, a completion by server offset, or an engine upload. Cancellation writes
    // the status that cancellationReasons names and rethrows; any other exception goes to
    // handleFailure.
    internal suspend fun uploadSingleFile(
        batch: UploadBatchRoom,
        file: UploadFileRoom,
        apiConfig: UploadApiConfig,
        options: UploadOptions
    ) {
        // This is the local byte count from the scheduled snapshot; it is only compared with the
        // server offset for logging.
        val uploadedBytes = file.uploadedBytes
        var currentFile = file
        // The row is reread, because the snapshot may be stale by the time the slot is granted.
        val currentStatus = db.fileDao().getById(file.taskId)
        val pendingReason = cancellationReasons[file.taskId]
        if (currentStatus == null || currentStatus.status == "paused" || currentStatus.status == "canceled" || pendingReason != null) {
            val reason = pendingReason ?: currentStatus?.status ?: "missing"
            // Thrown before the try below, so no status is written. runScheduler's async block
            // catches and logs it.
            throw CancellationException("Upload skipped before start: $reason")
        }
        // From here on, currentFile carries any size, URI or name change, while file keeps the
        // scheduled snapshot.
        db.fileDao().updateStatus(file.taskId, "uploading", null, null, file.retryCount)
        emitFileStatus(file, "uploading", null)

        emitLog(
            "info",
            "uploadSingleFile",
            "Starting file upload",
            mapOf(
                "taskId" to file.taskId,
                "batchId" to file.batchId,
                "fileName" to file.fileName,
                "fileSize" to file.fileSize,
                "uri" to file.uri
            )
        )

        try {
            // May copy a content URI into the cache, which blocks on IO for the whole copy.
            val preparedSource = prepareSource(file, options)

            // The batch total is corrected by the difference. For example, 1000 bytes recorded and
            // 900 found gives -100 on the batch total.
            if (preparedSource.fileSize != file.fileSize) {
                val delta = preparedSource.fileSize - file.fileSize
                db.fileDao().updateFileSize(file.taskId, preparedSource.fileSize)
                if (delta != 0L) {
                    db.batchDao().adjustTotalBytes(batch.batchId, delta)
                }
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "File size adjusted from source",
                    mapOf(
                        "taskId" to file.taskId,
                        "oldSize" to file.fileSize,
                        "newSize" to preparedSource.fileSize,
                        "delta" to delta
                    )
                )
                currentFile = currentFile.copy(fileSize = preparedSource.fileSize)
            }
            // Storing the new URI lets a retry start from the cache copy instead of the content
            // URI.
            if (preparedSource.sourceUri != file.uri) {
                db.fileDao().updateUri(file.taskId, preparedSource.sourceUri)
                currentFile = currentFile.copy(uri = preparedSource.sourceUri)
            }

            emitLog(
                "debug",
                "uploadSingleFile",
                "Resolved upload source",
                mapOf(
                    "taskId" to file.taskId,
                    "sourceUri" to currentFile.uri,
                    "fileSize" to currentFile.fileSize
                )
            )

            emitLog(
                "debug",
                "uploadSingleFile",
                "Starting checksum calculation",
                mapOf("taskId" to file.taskId, "uri" to currentFile.uri)
            )
            // On error the checksum may be null. The session hash then uses "none", and
            // createUploadRecord receives the null checksum.
            val checksumResult = ChecksumCalculator.calculateChecksum(context, currentFile.uri, currentFile.fileSize)
            val checksum = checksumResult.checksum
            // For example, checksum "abc", size 1000 and taskId "t-1" give "abc_u1000_t-1".
            val sessionHash = buildUploadSessionHash(checksum, currentFile)

            emitLog(
                "debug",
                "uploadSingleFile",
                "Checksum calculation result",
                mapOf(
                    "taskId" to file.taskId,
                    "checksum" to checksum,
                    "checksumNull" to (checksum == null),
                    "checksumError" to checksumResult.error
                )
            )

            // A failed checksum is only logged; the upload continues.
            if (checksumResult.error != null) {
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "Checksum calculation failed, using 'none'",
                    mapOf("taskId" to file.taskId, "error" to checksumResult.error)
                )
            }

            emitLog(
                "debug",
                "uploadSingleFile",
                "Creating upload record",
                mapOf("taskId" to file.taskId, "url" to apiConfig.createFileApi.url)
            )
            // Any exception from the API client, including UploadApiException, ends in the generic
            // catch and handleFailure.
            val createResult = apiClient.createUploadRecord(
                apiConfig,
                batch.folderId,
                currentFile,
                checksum
            )

            // The server's name is trimmed, and a blank name counts as no rename.
            val normalizedServerName = createResult.fileName
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
            if (normalizedServerName != null && normalizedServerName != currentFile.fileName) {
                val oldRemotePath = currentFile.remotePath
                // For example, remotePath "docs/a.txt" renamed from "a.txt" to "a (1).txt" becomes
                // "docs/a (1).txt".
                val newRemotePath = resolveRemotePathForServerName(
                    remotePath = oldRemotePath,
                    oldFileName = currentFile.fileName,
                    newFileName = normalizedServerName
                )
                db.fileDao().updateFileNameAndPath(
                    currentFile.taskId,
                    normalizedServerName,
                    newRemotePath
                )
                currentFile = currentFile.copy(
                    fileName = normalizedServerName,
                    remotePath = newRemotePath
                )
                emitLog(
                    "info",
                    "uploadSingleFile",
                    "Server renamed file during upload init",
                    mapOf(
                        "taskId" to currentFile.taskId,
                        "oldName" to file.fileName,
                        "newName" to normalizedServerName,
                        "remotePath" to newRemotePath
                    )
                )
            }

            // The server already has the content, so the file is marked completed with its full
            // size and nothing is sent.
            if (createResult.isAlreadyUploaded) {
                emitLog(
                    "info",
                    "uploadSingleFile",
                    "Instant upload (秒传) detected",
                    mapOf("taskId" to file.taskId, "fileName" to file.fileName)
                )
                db.fileDao().updateProgress(file.taskId, "completed", currentFile.fileSize, currentFile.fileSize, file.retryCount)
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                return
            }

            // A missing URL raises an IOException. Its message has no HTTP_ prefix and it is not
            // an UploadApiException, so handleFailure treats it as retryable.
            val uploadUrl = createResult.resolvedUploadUrl ?: throw IOException("uploadUrl missing and not instant upload")
            val offset = apiClient.fetchServerOffset(uploadUrl, sessionHash)
            // An offset below 0 or above the size marks the file failed at once, without going
            // through handleFailure, so it is not retried.
            if (offset < 0 || offset > currentFile.fileSize) {
                db.fileDao().updateStatus(
                    file.taskId,
                    "failed",
                    "OFFSET_MISMATCH",
                    "Server offset $offset, fileSize ${currentFile.fileSize}",
                    file.retryCount
                )
                emitFileStatus(currentFile, "failed", UploadError("OFFSET_MISMATCH", "Offset mismatch"))
                emitBatchProgress(batch.batchId)
                return
            }
            // Only equality reaches this branch, since larger offsets were rejected above: the
            // server already has every byte, so the file completes without sending anything.
            if (offset >= currentFile.fileSize) {
                emitLog(
                    "info",
                    "uploadComplete",
                    "File already uploaded on server",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "fileSize" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(file.taskId, "completed", currentFile.fileSize, currentFile.fileSize, file.retryCount)
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                cleanupTempFile(file.taskId)
                return
            }
            // The server offset always wins; a difference is only logged.
            if (offset != uploadedBytes) {
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "Server offset differs from local, using server offset",
                    mapOf(
                        "taskId" to file.taskId,
                        "serverOffset" to offset,
                        "localOffset" to uploadedBytes
                    )
                )
            }
            // Remaining bytes from the server offset, capped at 128 MiB
            val chunkSize = minOf(134217728L, maxOf(0L, currentFile.fileSize - offset))
            // The file is stored as uploading at the server offset before the engine starts, so
            // progress is clamped from this value upward.
            db.fileDao().updateProgress(
                file.taskId,
                "uploading",
                offset,
                offset,
                file.retryCount
            )

            // Common headers go in first and create-file headers second, so a key present in both
            // takes the create-file value.
            val headers = buildUploadHeaders(apiConfig)
            // uploadLength is the capped remainder. For example, a 300 MiB file at offset 100 MiB
            // sends 128 MiB now, and the rest follows after a partial result.
            val request = UploadRequest(
                taskId = currentFile.taskId,
                sourceUri = currentFile.uri,
                fileName = currentFile.fileName,
                path = currentFile.remotePath,
                fileSize = currentFile.fileSize,
                mimeType = currentFile.mimeType,
                uploadUrl = uploadUrl,
                hash = sessionHash,
                startOffset = offset,
                uploadLength = chunkSize,
                headers = headers
            )
            // Each progress report is written in its own coroutine, so the engine is not held up by
            // database writes. They are children of this upload: the result waits for them, and a
            // stop that joins the upload waits for them too, so that none lands after either.
            val result = coroutineScope {
                engine.upload(request) { uploaded: Long ->
                    launch {
                        // The lambda returns the var currentFile when called, so each progress job
                        // sees the name and size as they are at that moment.
                        UploadProgressJob(this@UploadManager, { currentFile }, uploaded, options, batch)(this)
                    }
                }
            }
            // Partial means the server accepted only part of the upload. The file goes back to
            // pending at the new offset without using up a retry, and the scheduler's next round
            // continues it. An uploadedBytes of 0 falls back to the starting offset.
            if (result.partial) {
                val resumeOffset = if (result.uploadedBytes > 0L) result.uploadedBytes else offset
                emitLog(
                    "info",
                    "uploadPartial",
                    "Server returned partial (503), continue upload",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "uploaded" to resumeOffset,
                        "total" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(file.taskId, "pending", resumeOffset, resumeOffset, file.retryCount)
                emitBatchProgress(batch.batchId)
                return
            }
            // On success the file gets its full size, its cache copy is deleted and its fallback
            // mark is cleared.
            if (result.success) {
                emitLog(
                    "info",
                    "uploadComplete",
                    "File upload completed",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "fileSize" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(
                    file.taskId,
                    "completed",
                    currentFile.fileSize,
                    currentFile.fileSize,
                    file.retryCount
                )
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                cleanupTempFile(file.taskId)
                cacheFallbackAttempted.remove(file.taskId)
            } else {
                // The cache fallback is tried only for content URIs and only once per task.
                if (result.error == "INPUT_STREAM_ERROR") {
                    val scheme = Uri.parse(currentFile.uri).scheme?.lowercase()
                    // putIfAbsent returns the previous value, so a non-null result means the
                    // fallback was already tried.
                    val alreadyAttempted = cacheFallbackAttempted.putIfAbsent(file.taskId, true) != null
                    if (scheme == "content" && !alreadyAttempted) {
                        emitLog(
                            "warn",
                            "uploadSingleFile",
                            "Input stream failed, forcing cache copy for retry",
                            mapOf(
                                "taskId" to file.taskId,
                                "uri" to currentFile.uri
                            )
                        )
                        try {
                            // forceCache makes prepareSource copy the content even when a
                            // persistable read grant exists.
                            val fallbackSource = prepareSource(file, options, forceCache = true)
                            // The size delta is measured against currentFile.fileSize, the size
                            // already counted in the batch total. For example, 1000
                            // recorded and 1200 copied gives +200 on the batch total.
                            if (fallbackSource.fileSize != currentFile.fileSize) {
                                val fallbackDelta = fallbackSource.fileSize - currentFile.fileSize
                                db.fileDao().updateFileSize(file.taskId, fallbackSource.fileSize)
                                if (fallbackDelta != 0L) {
                                    db.batchDao().adjustTotalBytes(batch.batchId, fallbackDelta)
                                }
                            }
                            if (fallbackSource.sourceUri != file.uri) {
                                db.fileDao().updateUri(file.taskId, fallbackSource.sourceUri)
                            }
                            // Both the size and the URI come from the cache copy for the second
                            // attempt.
                            val retryFile = currentFile.copy(
                                fileSize = fallbackSource.fileSize,
                                uri = fallbackSource.sourceUri
                            )
                            // The second attempt runs the whole path again, including the
                            // pre-start check and a new create record. Its URI is a plain path
                            // with no content scheme, and the task is already marked, so there is
                            // never a third attempt.
                            uploadSingleFile(batch, retryFile, apiConfig, options)
                            return
                        } catch (e: Exception) {
                            // When the cache copy fails, control falls through to handleFailure
                            // with the INPUT_STREAM_ERROR code.
                            emitLog(
                                "error",
                                "uploadSingleFile",
                                "Force cache copy failed",
                                mapOf("taskId" to file.taskId, "message" to e.message)
                            )
                        }
                    }
                }
                // The engine's error string becomes the exception message. handleFailure parses a
                // value such as "HTTP_503" into the status 503.
                val errorCode = result.error ?: "UPLOAD_ERROR"
                handleFailure(batch, currentFile, options, Exception(errorCode))
            }
        } catch (e: CancellationException) {
            // The reason is consumed. With no reason, the else branch stores the file as paused.
            val reason = cancellationReasons.remove(file.taskId)
            emitLog(
                "warn",
                "uploadSingleFile",
                "CancellationException caught",
                mapOf(
                    "taskId" to file.taskId,
                    "reason" to reason,
                    "message" to e.message,
                    "stackTrace" to e.stackTraceToString().take(500)
                )
            )
            when (reason) {
                "paused" -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(currentFile, "paused", null)
                }
                "pending" -> {
                    db.fileDao().setStatusOnly(file.taskId, "pending")
                    emitFileStatus(currentFile, "pending", null)
                }
                "canceled" -> {
                    db.fileDao().setStatusOnly(file.taskId, "canceled")
                    emitFileStatus(currentFile, "canceled", null)
                    cleanupTempFile(file.taskId)
                }
                else -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(currentFile, "paused", null)
                }
            }
            // Rethrown so the cancellation reaches the async block in runScheduler.
            throw e
        } catch (e: Exception) {
            // Every other exception goes through handleFailure's retry decision.
            Log.e("UploadManager", "Upload error for ${file.taskId}: ${e.message}", e)
            emitLog(
                "error",
                "uploadSingleFile",
                "Exception caught",
                mapOf(
                    "taskId" to file.taskId,
                    "exceptionClass" to e.javaClass.simpleName,
                    "message" to e.message,
                    "stackTrace" to e.stackTraceToString().take(500)
                )
            )
            handleFailure(batch, currentFile, options, e)
        }
    }

    // Keeps the remote folder and swaps only the last path segment. A blank path, or a path equal
    // to the old name, becomes the new name.
    private fun resolveRemotePathForServerName(
        remotePath: String,
        oldFileName: String,
        newFileName: String
    ): String {
        if (remotePath.isBlank() || remotePath == oldFileName) return newFileName
        val slashFile = "/$oldFileName"
        val backslashFile = "\\$oldFileName"
        // Works with either separator: "dir\\a.txt" becomes "dir\\b.txt", while "dir/other.txt" is
        // returned unchanged.
        if (remotePath.endsWith(slashFile) || remotePath.endsWith(backslashFile)) {
            return remotePath.dropLast(oldFileName.length) + newFileName
        }
        return remotePath
    }

    // Stores one progress report for a file and sends a throttled batch progress event. Reports
    // are ignored once a cancellation reason exists or the row is no longer uploading.
    internal suspend fun onProgress(file: UploadFileRoom, uploaded: Long, options: UploadOptions, batchId: String) {
        val reason = cancellationReasons[file.taskId]
        // A late report after a pause or cancel must not overwrite the status written by the catch
        // block.
        if (reason != null) return

        val room = db.fileDao().getById(file.taskId) ?: return
        if (room.status != "uploading") return

        // Stored bytes never go backwards and never exceed the file size. With 600 stored and a
        // size of 1000, a report of 500 stores 600 and a report of 1200 stores 1000.
        val safeUploaded = uploaded.coerceAtLeast(room.uploadedBytes).coerceAtMost(room.fileSize)
        // The raw percentage is used only in the log line below.
        val progress = if (file.fileSize > 0) uploaded * 100 / file.fileSize else 0L
        Log.d(TAG, "onProgress: file=${file.fileName}, uploaded=$uploaded, fileSize=${file.fileSize}, progress=$progress%")
        db.fileDao().updateProgress(file.taskId, "uploading", safeUploaded, safeUploaded, room.retryCount)

        // Batch progress events are throttled to one every 500 ms per batch
        val now = System.currentTimeMillis()
        val lastEmit = lastProgressEmit[batchId] ?: 0L
        // For example, with the last event at 1000 ms, a report at 1300 ms sends none and one at
        // 1500 ms sends one.
        if (now - lastEmit >= PROGRESS_THROTTLE_MS) {
            emitBatchProgress(batchId)
            lastProgressEmit[batchId] = now
        }
    }

    // Turns an upload error into a final status. A cancellation with a recorded reason becomes
    // that status; otherwise the file is retried as pending after a delay, or marked failed.
    private suspend fun handleFailure(
        batch: UploadBatchRoom,
        file: UploadFileRoom,
        options: UploadOptions,
        exception: Exception
    ) {
        val reason = cancellationReasons[file.taskId]
        // Both conditions are required: a message that only looks like a cancellation, with no
        // reason recorded, is handled as a normal failure.
        if (reason != null && isCancellationLikeError(exception.message)) {
            cancellationReasons.remove(file.taskId)
            when (reason) {
                "paused" -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(file, "paused", null)
                    emitBatchProgress(batch.batchId)
                }
                "pending" -> {
                    db.fileDao().setStatusOnly(file.taskId, "pending")
                    emitFileStatus(file, "pending", null)
                    emitBatchProgress(batch.batchId)
                }
                "canceled" -> {
                    db.fileDao().setStatusOnly(file.taskId, "canceled")
                    emitFileStatus(file, "canceled", null)
                    cleanupTempFile(file.taskId)
                    emitBatchProgress(batch.batchId)
                }
                else -> {
                    // An unrecognised reason leaves the row unchanged and only sends progress.
                    emitBatchProgress(batch.batchId)
                }
            }
            return
        }

        val nextRetry = file.retryCount + 1
        val status = parseHttpStatus(exception.message)

        // "HTTP_404" gives the code "HTTP_404". An UploadApiException without such a prefix uses
        // its own errorCode, and anything else becomes UPLOAD_ERROR.
        val errorCode = when {
            status != null -> "HTTP_$status"
            exception is UploadApiException -> exception.errorCode.toString()
            else -> "UPLOAD_ERROR"
        }

        val errorMessage = exception.message ?: "Unknown error"

        // API errors and any 4xx status are never retried, while 5xx statuses and other exceptions
        // are.
        val isRetryable = when {
            exception is UploadApiException -> false
            status != null && status in 400..499 -> false
            else -> true
        }

        emitLog(
            level = "debug",
            action = "handleFailure",
            message = "PUT upload failed",
            data = mapOf(
                "taskId" to file.taskId,
                "fileName" to file.fileName,
                "fileSize" to file.fileSize,
                "uploadedBytes" to file.uploadedBytes,
                "retryCount" to file.retryCount,
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
                "exceptionClass" to exception.javaClass.simpleName,
                "stackTrace" to exception.stackTraceToString().take(500)
            )
        )

        // With maxRetries 3, a retryCount of 2 gives nextRetry 3 and a retry, while a retryCount
        // of 3 gives 4 and a failure. The delay grows linearly, to retryDelayMs times 3 for the
        // third retry.
        if (isRetryable && nextRetry <= options.maxRetries) {
            emitLog(
                level = "warn",
                action = "handleFailure",
                message = "Upload failed, will retry",
                data = mapOf(
                    "taskId" to file.taskId,
                    "fileName" to file.fileName,
                    "retryCount" to nextRetry,
                    "maxRetries" to options.maxRetries,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            db.fileDao().updateStatus(file.taskId, "pending", null, null, nextRetry)
            // The delay runs inside the upload job, so the scheduler's joinAll waits for it before
            // its next round.
            delay(options.retryDelayMs * nextRetry)
        } else {
            emitLog(
                level = "error",
                action = "handleFailure",
                message = "Upload failed permanently",
                data = mapOf(
                    "taskId" to file.taskId,
                    "fileName" to file.fileName,
                    "retryCount" to nextRetry,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            db.fileDao().updateStatus(file.taskId, "failed", errorCode, errorMessage, nextRetry)
            emitFileStatus(file, "failed", UploadError(errorCode, errorMessage))
            emitBatchProgress(batch.batchId)
            cleanupTempFile(file.taskId)
        }
    }

    // Matches case-insensitively on substrings of the trimmed message; a null message never
    // matches.
    private fun isCancellationLikeError(message: String?): Boolean {
        val normalized = message?.trim()?.lowercase() ?: return false
        return normalized.contains("canceled") ||
            normalized.contains("cancelled") ||
            normalized.contains("upload cancelled") ||
            normalized.contains("stream closed") ||
            normalized.contains("socket closed")
    }

    // "HTTP_503" gives 503, while "HTTP_abc", "http_503" and any message without the prefix give
    // null.
    private fun parseHttpStatus(message: String?): Int? {
        if (message == null) return null
        if (!message.startsWith("HTTP_")) return null
        return message.removePrefix("HTTP_").toIntOrNull()
    }

    /**
     * Finalize a batch by updating its status based on file statuses.
     */
    private suspend fun finalizeBatch(batchId: String) {
        // Counts the file statuses once no file is pending, then stores the counts and the
        // resulting batch status.
        val batch = db.batchDao().getById(batchId) ?: return
        val oldStatus = batch.status

        val completed = db.fileDao().countByStatus(batchId, "completed")
        val failed = db.fileDao().countByStatus(batchId, "failed")
        val pending = db.fileDao().countByStatus(batchId, "pending")
        val uploading = db.fileDao().countByStatus(batchId, "uploading")
        val active = pending + uploading
        val uploadedBytes = db.fileDao().sumUploadedBytes(batchId) ?: 0L
        // Checked in order: a totalFiles of 0 or less means canceled even with completed files,
        // and 3 completed with 2 failed gives failed. Paused files are not counted, because
        // runScheduler calls this only when none exist.
        val newStatus = when {
            batch.totalFiles <= 0 -> "canceled"
            active > 0 -> "uploading"
            failed > 0 -> "failed"
            else -> "completed"
        }

        db.batchDao().updateStats(
            batchId = batchId,
            completedFiles = completed,
            failedFiles = failed,
            uploadedBytes = uploadedBytes,
            totalBytes = batch.totalBytes,
        )

        db.batchDao().updateStatus(batchId, newStatus)
        emitBatchProgress(batchId)
        // A status event is sent only on a change into completed, failed or canceled.
        if (newStatus != oldStatus &&
            (newStatus == "completed" || newStatus == "failed" || newStatus == "canceled")
        ) {
            emitBatchStatusChanged(batchId, newStatus)
        }

        if (isIdle()) {
            stopForegroundIfIdle()
        }
    }

    /**
     * Recompute a batch's status from its file counts and store it if it changed.
     */
    private suspend fun reconcileBatchStatus(batchId: String) {
        // Canceled files are left out of the total, so a batch whose files were all canceled
        // becomes canceled.
        val batch = db.batchDao().getById(batchId) ?: return
        val oldStatus = batch.status
        val pending = db.fileDao().countByStatus(batchId, "pending")
        val uploading = db.fileDao().countByStatus(batchId, "uploading")
        val paused = db.fileDao().countByStatus(batchId, "paused")
        val completed = db.fileDao().countByStatus(batchId, "completed")
        val failed = db.fileDao().countByStatus(batchId, "failed")
        val remainingTotal = pending + uploading + paused + completed + failed
        val newStatus = when {
            remainingTotal <= 0 -> "canceled"
            uploading > 0 -> "uploading"
            // For example, 0 uploading and 0 paused files with 2 pending files give paused while
            // the batch flag is true, and pending otherwise.
            paused > 0 || (pausedBatches[batchId] == true && pending > 0) -> "paused"
            pending > 0 -> "pending"
            failed > 0 -> "failed"
            completed > 0 -> "completed"
            else -> "canceled"
        }
        // Keeps the in-memory flag in step with the computed status, so startScheduler agrees with
        // the stored row.
        if (newStatus == "paused") {
            pausedBatches[batchId] = true
        } else {
            pausedBatches.remove(batchId)
        }
        // A canceled batch loses its scheduler.
        if (newStatus == "canceled") {
            batchJobs[batchId]?.cancel()
            batchJobs.remove(batchId)
        }
        if (newStatus == oldStatus) {
            return
        }
        db.batchDao().updateStatus(batchId, newStatus)
        emitBatchStatusChanged(batchId, newStatus)
    }

    // Starts the foreground service on every call and refreshes the shared notification in a
    // separate coroutine.
    internal fun startForegroundIfNeeded(notificationOptions: UploadNotificationOptions) {
        val notification = notificationHelper.buildForegroundNotification(notificationOptions)
        UploadForegroundService.start(context, notification)
        managerScope.launch {
            updateGlobalUploadNotification(notificationOptions)
        }
    }

    // ===== 前台服务管理 =====

    private suspend fun stopForegroundIfIdle() {
        if (isIdle()) {
            UploadForegroundService.stop(context)
        }
    }

    // Idle means no upload job is running and getActive returns no batches.
    private suspend fun isIdle(): Boolean {
        if (activeUploads.isNotEmpty()) return false
        val active = db.batchDao().getActive()
        return active.isEmpty()
    }

    // ===== 进度上报 =====

    private fun calculateUploadSpeed(batchId: String): Long {
        // compute with an identity function returns the current list without creating an entry.
        // Every call also feeds the moving average, so reading the speed advances it too.
        val history = uploadBytesHistory.compute(batchId) { _, list -> list } ?: return 0L
        // Locks the same list object that updateUploadSpeedHistory locks while appending.
        synchronized(history) {
            if (history.size < 2) return 0L

            val now = System.currentTimeMillis()
            val windowStart = now - UPLOAD_SPEED_WINDOW_MS
            // 窗口内不足两个采样点时，退回到最近两个采样点
            val window = history.filter { it.first >= windowStart }.let { if (it.size < 2) history.takeLast(2) else it }

            val first = window.first()
            val last = window.last()

            val timeDelta = last.first - first.first
            val bytesDelta = last.second - first.second

            // For example, samples at 1000 ms with 0 bytes and at 3000 ms with 4,000,000 bytes
            // give 4,000,000 × 1000 / 2000 = 2,000,000 bytes per second.
            val rawSpeed = if (timeDelta <= 0L || bytesDelta <= 0L) 0L else (bytesDelta * 1000L) / timeDelta

            return smoothUploadSpeed(batchId, rawSpeed)
        }
    }

    /**
      * 上传速度平滑（指数移动平均）
      */
    private fun smoothUploadSpeed(batchId: String, rawSpeed: Long): Long {
        // A speed of zero resets the average, so the next nonzero speed is taken as it is.
        if (rawSpeed <= 0) {
            smoothedUploadSpeeds.remove(batchId)
            return 0L
        }

        val previousSmoothed = smoothedUploadSpeeds[batchId]
        // With a previous value of 2,000,000 and a raw speed of 1,000,000, the result is 0.25 ×
        // 1,000,000 + 0.75 × 2,000,000 = 1,750,000.
        val smoothed = if (previousSmoothed == null) {
            rawSpeed
        } else {
            // 指数移动平均公式: new_smoothed = alpha * raw + (1-alpha) * old_smoothed
            (UPLOAD_SPEED_SMOOTHING_ALPHA * rawSpeed + (1.0 - UPLOAD_SPEED_SMOOTHING_ALPHA) * previousSmoothed).toLong()
        }

        smoothedUploadSpeeds[batchId] = smoothed
        return smoothed
    }

    // Appends a sample with the current time and the batch's uploaded bytes, keeping at most the
    // last 20 samples.
    private fun updateUploadSpeedHistory(batchId: String, uploadedBytes: Long) {
        uploadBytesHistory.compute(batchId) { _, value ->
            val list = value ?: mutableListOf()
            // Locked inside compute, so readers holding the same lock never see the list
            // mid-change.
            synchronized(list) {
                list.add(Pair(System.currentTimeMillis(), uploadedBytes))
                if (list.size > UPLOAD_SPEED_HISTORY_SIZE) {
                    list.removeAt(0)
                }
            }
            list
        }
    }

    // Sums completed and total file counts over batches in pending or uploading status only. For
    // example, 3 of 10 plus 5 of 10 gives 8 of 20. When no such batch exists, the notification is
    // left as it is.
    private suspend fun updateGlobalUploadNotification(notificationOptions: com.telrerio.uploaddownload.upload.UploadNotificationOptions) {
        val active = db.batchDao().getActive()
            .filter { it.status == "pending" || it.status == "uploading" }
        if (active.isEmpty()) return

        val totalFiles = active.sumOf { it.totalFiles.toLong() }
        val completedFiles = active.sumOf { it.completedFiles.toLong() }
        val progress = if (totalFiles > 0L) (completedFiles * 100L) / totalFiles else 0L

        Log.d(TAG, "updateGlobalNotification: activeCount=${active.size}, completedFiles=$completedFiles, totalFiles=$totalFiles, progress=$progress%")

        notificationHelper.updateGlobalProgress(notificationOptions, active.size, completedFiles, totalFiles)
    }

    // Returns immediately; the work runs in managerScope. It recounts bytes and statuses from the
    // file rows, stores them on the batch, adds a speed sample, sends the event and refreshes the
    // notification.
    internal fun emitBatchProgress(batchId: String) {
        managerScope.launch {
            val batchRoom = db.batchDao().getById(batchId) ?: return@launch
            val uploadedBytes = db.fileDao().sumUploadedBytes(batchId) ?: 0L
            val completedFiles = db.fileDao().countByStatus(batchId, "completed")
            val failedFiles = db.fileDao().countByStatus(batchId, "failed")

            // Used only for the log: 250 of 1000 bytes logs 25%.
            val progress = if (batchRoom.totalBytes > 0) (uploadedBytes * 100 / batchRoom.totalBytes) else 0L
            Log.d(TAG, "emitBatchProgress: batchId=$batchId, uploadedBytes=$uploadedBytes, totalBytes=${batchRoom.totalBytes}, progress=$progress%")
            db.batchDao().updateStats(batchId, completedFiles, failedFiles, uploadedBytes, batchRoom.totalBytes)

            updateUploadSpeedHistory(batchId, uploadedBytes)
            val speed = calculateUploadSpeed(batchId)

            val payload = UploadBatchTask(
                batchId = batchRoom.batchId,
                folderId = batchRoom.folderId,
                taskName = batchRoom.taskName,
                status = batchRoom.status,
                totalFiles = batchRoom.totalFiles,
                completedFiles = completedFiles,
                failedFiles = failedFiles,
                uploadedBytes = uploadedBytes,
                totalBytes = batchRoom.totalBytes,
                speedBytesPerSec = speed,
                createdAt = batchRoom.createdAt,
                updatedAt = batchRoom.updatedAt
            )

            eventEmitter("ct-upload-download.uploadProgress", payload.toMap())

            val options = UploadOptions.fromJson(batchRoom.optionsJson)
            updateGlobalUploadNotification(options.notification)
        }
    }

    // The status argument replaces the row's status in the payload, while the bytes and retry
    // count come from the row that was passed in.
    private fun emitFileStatus(fileRoom: UploadFileRoom, status: String, error: UploadError?) {
        val payload = UploadFileTask(
            taskId = fileRoom.taskId,
            batchId = fileRoom.batchId,
            fileName = fileRoom.fileName,
            remotePath = fileRoom.remotePath,
            fileSize = fileRoom.fileSize,
            status = status,
            uploadedBytes = fileRoom.uploadedBytes,
            serverOffset = fileRoom.serverOffset,
            retryCount = fileRoom.retryCount,
            error = error
        )

        eventEmitter("ct-upload-download.uploadFileTaskStatusChanged", payload.toMap())
    }

    // The batchId is sent under the "taskId" key.
    private fun emitBatchStatusChanged(batchId: String, status: String, error: UploadError? = null) {
        val payload = mutableMapOf<String, Any?>(
            "type" to "UPLOAD_TASK_STATUS_CHANGED",
            "taskId" to batchId,
            "status" to status
        )
        if (error != null) {
            payload["error"] = error.toMap()
        }
        eventEmitter("ct-upload-download.uploadTaskStatusChanged", payload)
    }

    // The timestamp is milliseconds since the epoch, sent as a Double.
    internal fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>? = null) {
        val payload = mapOf(
            "timestamp" to System.currentTimeMillis().toDouble(),
            "level" to level,
            "action" to action,
            "message" to message,
            "data" to data
        )
        eventEmitter("ct-upload-download.log", payload)
    }

    // ===== 工具方法 =====

    private fun offsetWithinTolerance(server: Long, client: Long): Boolean {
        return kotlin.math.abs(server - client) <= 50L * 1024L * 1024L
    }

    // Combines the checksum, the file size and the taskId, so the same content in two tasks, or at
    // two sizes, never shares a session.
    private fun buildUploadSessionHash(
        checksumHash: String?,
        file: UploadFileRoom,
    ): String {
        val safeHash = sanitizeUploadHash(checksumHash?.takeIf { it.isNotBlank() } ?: "none")
        val safeTaskId = sanitizeUploadHash(file.taskId)
        return "${safeHash}_u${file.fileSize}_$safeTaskId"
    }

    private fun sanitizeUploadHash(value: String): String {
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, and edge underscores are trimmed. "a/b c" becomes "a_b_c", and "///" becomes
        // "none".
        return value.replace(Regex("[^A-Za-z0-9._-]"), "_").trim('_').ifEmpty { "none" }
    }

    // Keys from the create-file API replace common headers that have the same key.
    private fun buildUploadHeaders(apiConfig: UploadApiConfig): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        apiConfig.commonHeaders?.let { headers.putAll(it) }
        apiConfig.createFileApi.headers?.let { headers.putAll(it) }
        return headers
    }

    private data class PreparedSource(
        val sourceUri: String,
        val fileSize: Long,
    )

    // Chooses what to upload. A content URI is copied to the cache when forced, when it has no
    // persistable read grant, or when it is at or below the threshold; otherwise the URI is sent
    // directly. Other URIs are used as they are, sized from the local file when it exists.
    private fun prepareSource(
        file: UploadFileRoom,
        options: UploadOptions,
        forceCache: Boolean = false,
    ): PreparedSource {
        val uri = Uri.parse(file.uri)
        val scheme = uri.scheme?.lowercase()

        if (scheme == "content") {
            // Large files with a persistable read permission are forwarded directly; otherwise
            // (or when forceCache is requested) the content is copied into a cache file.
            runCatching {
                // Wrapped in runCatching, because the call throws when the URI was not granted as
                // persistable; the result is checked through the list below instead.
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            val hasPersist = context.contentResolver.persistedUriPermissions
                .any { it.uri == uri && it.isReadPermission }
            emitLog(
                level = "debug",
                action = "prepareSource",
                message = "Content uri persistable permission",
                data = mapOf(
                    "taskId" to file.taskId,
                    "uri" to file.uri,
                    "persistable" to hasPersist,
                ),
            )
            // For example, with a threshold of 10 MB a 5 MB file is always copied, while a 50 MB
            // file with a grant is sent directly.
            if (forceCache || !hasPersist || file.fileSize <= options.copyContentUriToCacheThresholdBytes) {
                val cached = cachedTempFiles[file.taskId]?.let { File(it) }
                if (cached != null) {
                    // A copy from an earlier attempt is reused while it still exists, with its
                    // actual length as the size.
                    if (cached.exists()) {
                        return PreparedSource(cached.absolutePath, cached.length())
                    }
                    cachedTempFiles.remove(file.taskId)
                }

                val cacheDir = File(context.cacheDir, "ct_upload_cache").apply { mkdirs() }
                // The taskId prefix keeps two tasks with the same file name from sharing one cache
                // file.
                val safeName = file.fileName.replace(File.separatorChar, '_')
                val tempFile = File(cacheDir, "${file.taskId}_$safeName")

                (context.contentResolver.openInputStream(uri) ?: error("Cannot open content uri: $uri")).use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // Recorded so later attempts reuse the copy and cleanupTempFile can delete it.
                cachedTempFiles[file.taskId] = tempFile.absolutePath
                return PreparedSource(tempFile.absolutePath, tempFile.length())
            }

            // A length of 0 or less, or a failed lookup, falls through below. There the content
            // URI string is not an existing file, so the recorded size is kept.
            val declaredSize = runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
            }.getOrNull()
            val fileSize = declaredSize?.takeIf { it > 0 }
            if (fileSize != null) {
                return PreparedSource(file.uri, fileSize)
            }
        }

        /**
         * A "file" URI uses its path, and anything else is treated as a plain path string.
         */
        val localPath = if (scheme == "file") uri.path else file.uri
        val size = localPath?.let { File(it).takeIf(File::exists)?.length() } ?: file.fileSize
        return PreparedSource(file.uri, size)
    }

    // Deletes the cache copy, if any, and clears the fallback mark.
    private fun cleanupTempFile(taskId: String) {
        cachedTempFiles.remove(taskId)?.let { path ->
            runCatching { File(path).delete() }
        }
        cacheFallbackAttempted.remove(taskId)
    }

    // Stores the batch and its files as pending, then starts the scheduler. totalBytes is the sum
    // of the declared sizes and is corrected later when an upload measures a different size.
    private suspend fun createBatchTask(
        params: CreateUploadBatchParams,
    ): String {
        val now = System.currentTimeMillis()
        val batchId = UUID.randomUUID().toString()
        val totalBytes = params.files.sumOf { it.fileSize }

        emitLog(
            level = "info",
            action = "createBatch",
            message = "Creating upload batch",
            data = mapOf(
                "batchId" to batchId,
                "folderId" to params.folderId,
                "fileCount" to params.files.size,
                "totalBytes" to totalBytes,
            ),
        )

        db.batchDao().insert(
            UploadBatchRoom(
                batchId = batchId,
                folderId = params.folderId,
                taskName = params.taskName,
                status = "pending",
                totalFiles = params.files.size,
                completedFiles = 0,
                failedFiles = 0,
                uploadedBytes = 0,
                totalBytes = totalBytes,
                apiConfigJson = params.apiConfig.toJson(),
                optionsJson = params.options.toJson(),
                createdAt = now,
                updatedAt = now,
            ),
        )

        // Each file gets its own random taskId, and a missing remotePath defaults to the file
        // name.
        db.fileDao().insertAll(
            params.files.map { fileParams ->
                UploadFileRoom(
                    taskId = UUID.randomUUID().toString(),
                    batchId = batchId,
                    fileName = fileParams.fileName,
                    remotePath = fileParams.remotePath ?: fileParams.fileName,
                    fileSize = fileParams.fileSize,
                    mimeType = fileParams.mimeType,
                    uri = fileParams.uri,
                    status = "pending",
                    uploadedBytes = 0,
                    serverOffset = 0,
                    retryCount = 0,
                    errorCode = null,
                    errorMessage = null,
                    createdAt = now,
                    updatedAt = now,
                )
            },
        )

        // The flag is false, not absent, so the new batch is explicitly unpaused before its
        // scheduler starts.
        pausedBatches[batchId] = false
        startForegroundIfNeeded(params.options.notification)
        startScheduler(batchId)

        return batchId
    }

    // Unlike most public methods here, it does not switch to Dispatchers.IO itself.
    suspend fun getFilesPaginated(
        params: UploadManager.GetUploadFilesParams,
    ): UploadManager.GetUploadFilesResult {
        // The filter and sort options select one of six DAO queries; STATUS_PRIORITY maps to the
        // plain paginated queries.
        val files = when {
            !params.statusFilter.isNullOrEmpty() -> {
                when (params.sortBy) {
                    UploadFileTaskSortBy.FILE_PATH -> db.fileDao().getByBatchIdAndStatusSortByFilePath(
                        params.batchId,
                        params.statusFilter,
                        params.offset,
                        params.limit,
                    )
                    UploadFileTaskSortBy.UPDATED_AT -> db.fileDao().getByBatchIdAndStatusSortByUpdatedAt(
                        params.batchId,
                        params.statusFilter,
                        params.offset,
                        params.limit,
                    )
                    UploadFileTaskSortBy.STATUS_PRIORITY -> db.fileDao().getByBatchIdAndStatusPaginated(
                        params.batchId,
                        params.statusFilter,
                        params.offset,
                        params.limit,
                    )
                }
            }
            else -> {
                when (params.sortBy) {
                    UploadFileTaskSortBy.FILE_PATH -> db.fileDao().getByBatchIdSortByFilePath(
                        params.batchId,
                        params.offset,
                        params.limit,
                    )
                    UploadFileTaskSortBy.UPDATED_AT -> db.fileDao().getByBatchIdSortByUpdatedAt(
                        params.batchId,
                        params.offset,
                        params.limit,
                    )
                    UploadFileTaskSortBy.STATUS_PRIORITY -> db.fileDao().getByBatchIdPaginated(
                        params.batchId,
                        params.offset,
                        params.limit,
                    )
                }
            }
        }

        val tasks = files.map {
            UploadFileTask(
                taskId = it.taskId,
                batchId = it.batchId,
                fileName = it.fileName,
                remotePath = it.remotePath,
                fileSize = it.fileSize,
                status = it.status,
                uploadedBytes = it.uploadedBytes,
                serverOffset = it.serverOffset,
                retryCount = it.retryCount,
                error = it.errorCode?.let { code ->
                    UploadError(code = code, message = it.errorMessage ?: "")
                },
            )
        }

        // The count uses the same filter as the page, so hasMore stays consistent with it.
        val total = when {
            params.statusFilter.isNullOrEmpty() -> db.fileDao().getCountByBatchId(params.batchId)
            else -> db.fileDao().getCountByBatchIdAndStatus(params.batchId, params.statusFilter)
        }

        return UploadManager.GetUploadFilesResult(
            items = tasks,
            total = total,
            hasMore = params.offset + tasks.size < total,
        )
    }

    // Stops running uploads, puts their files back through the DAO reset calls, and restarts the
    // schedulers. A null batchId means every batch.
    suspend fun restartUploadingFiles(batchId: String?) {
        if (batchId == null) {
            // Read before the reset, because afterwards no uploading files are left to find.
            val affectedBatchIds = db.fileDao().getBatchIdsWithUploadingFiles()
            // Iterates a copy, because each job's finally removes its own entry during the join.
            activeUploads.toMap().forEach { (taskId, job) ->
                cancellationReasons[taskId] = CANCELLATION_REASON_RESTART
                job.cancelAndJoin()
                // The catch block normally consumes the reason; removing it here as well clears it
                // for a job that ended before reaching that block.
                cancellationReasons.remove(taskId)
            }
            activeUploads.clear()
            db.fileDao().resetAllUploadingFiles()
            affectedBatchIds.forEach { batchId ->
                emitBatchProgress(batchId)
                startScheduler(batchId)
            }
            return
        }

        // Holds every file of the batch, whatever its status, so any running upload in the batch
        // is restarted.
        val activeFileIds = db.fileDao().getByBatchId(batchId).map { it.taskId }.toSet()
        activeUploads.toMap().forEach { (taskId, job) ->
            if (taskId in activeFileIds) {
                cancellationReasons[taskId] = CANCELLATION_REASON_RESTART
                job.cancelAndJoin()
                cancellationReasons.remove(taskId)
                activeUploads.remove(taskId)
            }
        }

        // The reset runs after the uploads have stopped, so a late write from their catch blocks
        // cannot undo it.
        db.fileDao().resetUploadingFilesByBatch(batchId)
        emitBatchProgress(batchId)
        startScheduler(batchId)
    }
}
