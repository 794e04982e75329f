package com.telrerio.uploaddownload.upload

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class UploadManager(internal val db: UploadDatabase) {

    private val activeUploads = ConcurrentHashMap<String, Job>()

    private val cancellationReasons = ConcurrentHashMap<String, String>()

    private val uploadBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()

    private val smoothedUploadSpeeds = ConcurrentHashMap<String, Long>()

    // Cancels every running upload of the batch, marks it canceled, then removes the batch and its files.
    suspend fun cancelBatch(batchId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        val batch = db.batchDao().getById(batchId)
        if (batch == null) {
            return@withContext mapOf("cancelledTaskIds" to emptyList<String>(), "errors" to listOf(mapOf("taskId" to batchId, "reason" to "NOT_FOUND")))
        }

        // Must run before deleteByBatchId: once the file rows are gone the lookup returns null and
        // no job would match the batch.
        val defs = activeUploads.filter { entry ->
            db.fileDao().getById(entry.key)?.batchId == batchId
        }
        // Reason is stored before cancel() so it is present when the job sees cancellation.
        defs.forEach { (taskId, job) -> cancellationReasons[taskId] = "canceled"; job.cancel() }

        db.batchDao().updateStatus(batchId, "canceled")
        db.fileDao().bulkUpdateStatus(batchId, "canceled")
        emitBatchStatusChanged(batchId, "canceled")

        db.fileDao().deleteByBatchId(batchId)
        db.batchDao().delete(batchId)

        uploadBytesHistory.remove(batchId)
        smoothedUploadSpeeds.remove(batchId)

        mapOf("cancelledTaskIds" to listOf(batchId), "errors" to emptyList<Map<String, String>>())
    }

    // Cancels a single file; on first cancellation its size is taken out of the batch totals.
    suspend fun cancelFile(taskId: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        val file = db.fileDao().getById(taskId)
        if (file == null) return@withContext mapOf("cancelledTaskIds" to emptyList<String>(), "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND")))

        // Guard keeps a repeated cancel from subtracting the file from the batch totals twice.
        if (file.status != "canceled") {
            db.fileDao().setStatusOnly(taskId, "canceled")
            val batch = db.batchDao().getById(file.batchId)
            if (batch != null) {
                // Clamped at zero, e.g. totalBytes 100 minus fileSize 150 gives 0, not -50.
                val newTotal = max(0, batch.totalFiles - 1)
                val newBytes = max(0L, batch.totalBytes - file.fileSize)
                db.batchDao().updateTotals(batch.batchId, newTotal, newBytes)
            }
            uploadBytesHistory.remove(file.batchId)
            smoothedUploadSpeeds.remove(file.batchId)
        }

        // Runs even when already canceled, so a repeated call still stops a live job.
        cancellationReasons[taskId] = "canceled"
        activeUploads[taskId]?.cancel()

        // Re-read so the emitted status matches the stored row.
        val updated = db.fileDao().getById(taskId) ?: file
        reconcileBatchStatus(file.batchId)
        emitFileStatus(updated, "canceled", null)
        emitBatchProgress(file.batchId)

        mapOf("cancelledTaskIds" to listOf(taskId), "errors" to emptyList<Map<String, String>>())
    }

}
