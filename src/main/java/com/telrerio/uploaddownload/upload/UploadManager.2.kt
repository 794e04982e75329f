package com.telrerio.uploaddownload.upload

import android.content.Context
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Keeps per-batch and per-upload jobs in concurrent maps next to the database rows. Every public
 * operation here runs on Dispatchers.IO.
 */
class UploadManager(private val context: Context) {

    val db             = UploadDatabase.getInstance(context)
    private val batchJobs      = ConcurrentHashMap<String, Job>()
    val activeUploads   = ConcurrentHashMap<String, Job>()
    val cancellationReasons = ConcurrentHashMap<String, String>()
    val pausedBatches   = ConcurrentHashMap<String, Boolean>()
    private val lastProgressEmit     = ConcurrentHashMap<String, Long>()
    private val uploadBytesHistory   = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()
    private val smoothedUploadSpeeds = ConcurrentHashMap<String, Long>()

    suspend fun getFilesPaginated(params: GetUploadFilesParams): GetUploadFilesResult =
        withContext(Dispatchers.IO) {
            val dao = db.fileDao()
            val files = dao.getFilesPaginated(params.batchId, params.limit, params.offset)
            val total = dao.countByBatch(params.batchId)
            // More pages remain while offset plus rows returned is below the total. Offset 40 with
            // 20 rows and a total of 60 gives false; a total of 100 gives true.
            GetUploadFilesResult(files, total, params.offset + files.size < total)
        }

    suspend fun clearAllTasks() {
        withContext(Dispatchers.IO) {
            // Jobs are cancelled while they are still reachable through the maps; clearing the
            // maps first would lose them.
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

    suspend fun retryFailedFiles(batchId: String) {
        withContext(Dispatchers.IO) {
            db.fileDao().resetFailedFiles(batchId)
            db.batchDao().resetBatchStatusForRetry(batchId)
            // A leftover pause flag is dropped before the scheduler starts again.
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
            for (batchId in batchIds) {
                db.batchDao().resetBatchStatusForRetry(batchId)
                pausedBatches.remove(batchId)
                emitBatchProgress(batchId)
                startScheduler(batchId)
            }
        }
    }

    suspend fun restartUploadingFiles(batchId: String) {
        withContext(Dispatchers.IO) {
            db.fileDao().resetUploadingFiles(batchId)
            pausedBatches.remove(batchId)
            startScheduler(batchId)
            emitBatchProgress(batchId)
        }
    }

    suspend fun pauseAll(): Map<String, Any> = withContext(Dispatchers.IO) {
        val pausedTaskIds = ArrayList<String>()
        val alreadyPausedIds = ArrayList<String>()
        // Only batches in these statuses are touched. A batch in any other status is left as it is
        // and appears in neither returned list.
        val batches = db.batchDao().getByStatuses(listOf("pending", "uploading", "paused"))
        for (batch in batches) {
            // A batch that is already paused is reported separately and is not written again.
            if (batch.status == "paused") {
                alreadyPausedIds.add(batch.batchId)
                continue
            }
            pausedBatches[batch.batchId] = true
            db.batchDao().updateStatus(batch.batchId, "paused")
            db.fileDao().bulkUpdateStatus(batch.batchId, "paused")
            emitBatchStatusChanged(batch.batchId, "paused")
            pausedTaskIds.add(batch.batchId)
        }
        // Mark running uploads as paused so their cancellation is not treated as a failure
        for ((uploadKey, job) in activeUploads) {
            cancellationReasons[uploadKey] = "paused"
            job.cancel()
        }
        for (job in batchJobs.values) {
            job.cancel()
        }
        batchJobs.clear()
        // The errors list is always empty here.
        mapOf(
            "pausedTaskIds" to pausedTaskIds,
            "alreadyPausedIds" to alreadyPausedIds,
            "errors" to emptyList<Any>()
        )
    }
}
