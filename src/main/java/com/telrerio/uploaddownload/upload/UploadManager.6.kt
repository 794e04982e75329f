package com.telrerio.uploaddownload.upload

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadManager private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: UploadManager? = null
        
        fun getInstance(context: Context): UploadManager {
            return INSTANCE ?: synchronized(this) {
                // Only the application context is kept, so the singleton never holds an Activity.
                // The second null check under the lock stops two threads from both creating an
                // instance.
                INSTANCE ?: UploadManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    internal val db = UploadDatabase.getInstance(context)
    /**
     * SupervisorJob keeps one failing batch scheduler from cancelling the schedulers of other
     * batches.
     */
    private val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    internal val activeUploads = ConcurrentHashMap<String, Job>()
    private val batchJobs = ConcurrentHashMap<String, Job>()
    internal val pausedBatches = ConcurrentHashMap<String, Boolean>()
    internal val cancellationReasons = ConcurrentHashMap<String, String>()

    /**
     * 暂停单个任务
     */
    suspend fun pauseFile(taskId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        val file = db.fileDao().getById(taskId)
        
        if (file == null) {
            return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
            )
        }
        
        // Pausing an already paused task changes nothing and reports it separately, so repeated
        // calls are harmless.
        if (file.status == "paused") {
            return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to listOf(taskId),
                "errors" to emptyList<String>()
            )
        }
        
        db.fileDao().updateStatus(taskId, "paused", null, null, file.retryCount)
        // The reason is stored before the job is cancelled, so it is already in place when
        // cancellation reaches the running upload.
        cancellationReasons[taskId] = "paused"
        activeUploads[taskId]?.cancel()
        
        emitFileStatus(file, "paused", null)
        emitBatchProgress(file.batchId)
        
        // Only pause the whole batch once no file in it is still pending or uploading
        val activeFiles = db.fileDao().getByBatchAndStatuses(file.batchId, listOf("pending", "uploading"), 1)
        if (activeFiles.isNotEmpty()) {
            return@withContext mapOf(
                "pausedTaskIds" to listOf(taskId),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to emptyList<String>()
            )
        }
        
        pausedBatches[file.batchId] = true
        db.batchDao().updateStatus(file.batchId, "paused")
        emitBatchStatusChanged(file.batchId, "paused")
        
        // The scheduler is stopped only after the batch is flagged paused, so a restart attempt in
        // between is refused.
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
        val file = db.fileDao().getById(taskId)
        
        if (file == null) {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
            )
        }
        
        // Any status other than "paused", including finished ones, is reported under
        // alreadyRunningIds and left unchanged.
        if (file.status != "paused") {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to listOf(taskId),
                "errors" to emptyList<String>()
            )
        }
        
        // The paused flag must be cleared before startScheduler runs, because startScheduler
        // returns early while pausedBatches holds true for the batch.
        pausedBatches.remove(file.batchId)
        db.fileDao().updateStatus(taskId, "pending", null, null, file.retryCount)
        
        // A limit of 1 is enough because only whether any uploading file exists is needed.
        val hasUploading = db.fileDao().getByBatchAndStatuses(file.batchId, listOf("uploading"), 1).isNotEmpty()
        val batchStatus = if (hasUploading) "uploading" else "pending"
        db.batchDao().updateStatus(file.batchId, batchStatus)
        
        emitFileStatus(file, "pending", null)
        emitBatchStatusChanged(file.batchId, batchStatus)
        emitBatchProgress(file.batchId)
        
        startScheduler(file.batchId)
        
        return@withContext mapOf(
            "resumedTaskIds" to listOf(taskId),
            "alreadyRunningIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

    internal fun startScheduler(batchId: String) {
        emitLog("debug", "startScheduler", "Attempting to start scheduler", mapOf(
            "batchId" to batchId, 
            "alreadyHasJob" to batchJobs.containsKey(batchId),
            "isPaused" to (pausedBatches[batchId] == true)
        ))
        
        val existingJob = batchJobs[batchId]
        // At most one live scheduler runs per batch; a second call while it is active does
        // nothing.
        if (existingJob?.isActive == true) {
            emitLog("debug", "startScheduler", "Scheduler not started - already running", mapOf("batchId" to batchId))
            return
        }
        
        // Drop a finished job so a new one can be started
        existingJob?.let { batchJobs.remove(batchId) }
        
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "startScheduler", "Scheduler not started - already running or paused", mapOf("batchId" to batchId))
            return
        }
        
        batchJobs[batchId] = managerScope.launch {
            runScheduler(batchId)
        }
        emitLog("debug", "startScheduler", "Scheduler job started", mapOf("batchId" to batchId))
    }

}
