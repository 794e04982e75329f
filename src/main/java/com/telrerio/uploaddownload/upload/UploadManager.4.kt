package com.telrerio.uploaddownload.upload

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class UploadManager(private val context: Context) {

    private val db = UploadDatabase.getInstance(context)

    private val activeUploads = ConcurrentHashMap<String, Job>()
    private val batchJobs = ConcurrentHashMap<String, Job>()
    private val cancellationReasons = ConcurrentHashMap<String, String>()
    private val pausedBatches = ConcurrentHashMap<String, Boolean>()

    // ─── pauseBatch / resumeBatch ─────────────────────────────────────────────

    suspend fun pauseBatch(batchId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        // An unknown batch is reported as NOT_FOUND in errors rather than thrown.
        val batch = db.batchDao().getById(batchId)
            ?: return@withContext mapOf(
                "pausedTaskIds" to emptyList<String>(),
                "alreadyPausedIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to batchId, "reason" to "NOT_FOUND"))
            )

        // Pause is idempotent, judged by the in-memory flag rather than the stored status. A batch
        // already flagged is reported under alreadyPausedIds and nothing is changed.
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
            // Each active upload needs a file lookup. An upload whose file row is missing is not
            // cancelled.
            val f = db.fileDao().getById(it.key)
            f?.batchId == batchId
        }.forEach { (id, job) ->
            cancellationReasons[id] = "paused"
            job.cancel()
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

        // Only a batch flagged as paused here is resumed. Any other batch is reported as already
        // running.
        if (pausedBatches[batchId] != true) {
            return@withContext mapOf(
                "resumedTaskIds" to emptyList<String>(),
                "alreadyRunningIds" to listOf(batchId),
                "errors" to emptyList<String>()
            )
        }

        pausedBatches[batchId] = false
        db.batchDao().updateStatus(batchId, "pending")
        db.fileDao().bulkUpdateStatus(batchId, "pending")
        emitBatchStatusChanged(batchId, "pending")

        // Any previous scheduler job is dropped first, so startScheduler leaves one job per batch.
        batchJobs[batchId]?.cancel()
        batchJobs.remove(batchId)
        startScheduler(batchId)

        mapOf(
            "resumedTaskIds" to listOf(batchId),
            "alreadyRunningIds" to emptyList<String>(),
            "errors" to emptyList<String>()
        )
    }

}
