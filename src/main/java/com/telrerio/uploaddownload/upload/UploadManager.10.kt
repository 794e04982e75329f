package com.telrerio.uploaddownload.upload

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UploadManager private constructor(
    private val context: Context,
) {

    internal val db = UploadDatabase.getInstance(context)
    private val notificationHelper = UploadNotificationHelper(context)
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val managerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // State
    private val batchJobs = ConcurrentHashMap<String, Job>()
    internal val pausedBatches = ConcurrentHashMap<String, Boolean>()

    companion object

    /**
     * Finalize a batch by updating its status based on file statuses.
     */
    private suspend fun finalizeBatch(batchId: String) {
        val batch = db.batchDao().getById(batchId) ?: return
        val oldStatus = batch.status

        val completed = db.fileDao().countByStatus(batchId, "completed")
        val failed = db.fileDao().countByStatus(batchId, "failed")
        val pending = db.fileDao().countByStatus(batchId, "pending")
        val uploading = db.fileDao().countByStatus(batchId, "uploading")
        val active = pending + uploading
        val uploadedBytes = db.fileDao().sumUploadedBytes(batchId) ?: 0L
        val newStatus = when {
            // Paused files are not counted as active. For example, 3 completed, 1 failed and 0
            // pending or uploading gives "failed".
            batch.totalFiles <= 0 -> "canceled"
            active > 0 -> "uploading"
            failed > 0 -> "failed"
            else -> "completed"
        }

        db.batchDao().updateStats(
            batchId = batchId,
            completed = completed,
            failed = failed,
            uploadedBytes = uploadedBytes,
            totalBytes = batch.totalBytes,
        )

        db.batchDao().updateStatus(batchId, newStatus)
        emitBatchProgress(batchId)
        // Progress is emitted on every call. The status event fires only on a change into a final
        // status.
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
        val batch = db.batchDao().getById(batchId) ?: return
        val oldStatus = batch.status
        val pending = db.fileDao().countByStatus(batchId, "pending")
        val uploading = db.fileDao().countByStatus(batchId, "uploading")
        val paused = db.fileDao().countByStatus(batchId, "paused")
        val completed = db.fileDao().countByStatus(batchId, "completed")
        val failed = db.fileDao().countByStatus(batchId, "failed")
        val remainingTotal = pending + uploading + paused + completed + failed
        val newStatus = when {
            // Zero means no file row is left in any of these five statuses, so the batch counts as
            // canceled.
            remainingTotal <= 0 -> "canceled"
            uploading > 0 -> "uploading"
            // The in-memory pause flag keeps a batch paused while it still has pending files, even
            // when no file row is marked paused.
            paused > 0 || (pausedBatches[batchId] == true && pending > 0) -> "paused"
            pending > 0 -> "pending"
            failed > 0 -> "failed"
            completed > 0 -> "completed"
            else -> "canceled"
        }
        // The flag always follows the derived status, so any other status clears it.
        if (newStatus == "paused") {
            pausedBatches[batchId] = true
        } else {
            pausedBatches.remove(batchId)
        }
        if (newStatus == "canceled") {
            batchJobs[batchId]?.cancel()
            batchJobs.remove(batchId)
        }
        // The pause flag and the job cancel are applied before this check, so they happen even
        // when the stored status is unchanged.
        if (newStatus == oldStatus) {
            return
        }
        db.batchDao().updateStatus(batchId, newStatus)
        emitBatchStatusChanged(batchId, newStatus)
    }

    internal fun startForegroundIfNeeded(notificationOptions: UploadNotificationOptions) {
        val notification = notificationHelper.buildForegroundNotification(notificationOptions)
        UploadForegroundService.start(context, notification)
        managerScope.launch {
            updateGlobalUploadNotification(notificationOptions)
        }
    }

}
