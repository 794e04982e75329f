package com.telrerio.uploaddownload.upload

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

// This file shows part of the UploadManager class. This part holds the batch-wide
// resume and cancel operations and the fields they use. Members used here but
// declared in other parts of the class:
//   fun startScheduler(batchId: String)
//   private suspend fun stopForegroundIfIdle()
//   fun emitBatchStatusChanged(batchId: String, status: String, error: UploadError? = null)
class UploadManager(private val context: Context) {

  internal val db = UploadDatabase.getInstance(context)

  private val activeBatchJobs = ConcurrentHashMap<String, Job>()
  internal val activeUploads = ConcurrentHashMap<String, Job>()
  internal val cancellationReasons = ConcurrentHashMap<String, String>()
  internal val pausedBatches = ConcurrentHashMap<String, Boolean>()

  /**
   * Only batches whose status is exactly "paused" are restarted; every other batch, whatever its
   * status, is listed under alreadyRunningIds.
   */
  suspend fun resumeAll(): Map<String, Any> = withContext(Dispatchers.IO) {
    val resumedTaskIds = mutableListOf<String>()
    val alreadyRunningIds = mutableListOf<String>()

    val batches = db.batchDao().getAll()
    for (batch in batches) {
      if (batch.status == "paused") {
        // Clears the in-memory pause flag before the scheduler restarts, so that flag matches the
        // "pending" state being written.
        pausedBatches[batch.batchId] = false
        db.batchDao().updateStatus(batch.batchId, "pending")
        db.fileDao().bulkUpdateStatus(batch.batchId, "pending")
        emitBatchStatusChanged(batch.batchId, "pending")

        // Cancel and drop any leftover job first, so only one scheduler runs for this batch.
        activeBatchJobs[batch.batchId]?.cancel()
        activeBatchJobs.remove(batch.batchId)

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

  suspend fun cancelAll(): Map<String, Any> = withContext(Dispatchers.IO) {
    val cancelledTaskIds = mutableListOf<String>()
    val batches = db.batchDao().getAll()

    for (batch in batches) {
      val files = db.fileDao().getByBatchId(batch.batchId)
      // Reasons are stored per taskId before any job is cancelled below, so each cancelled job can
      // read "canceled" as its reason.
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
    for (job in activeBatchJobs.values) { job.cancel() }
    for ((_, job) in activeUploads) { job.cancel() }
    // Runs only after every batch and upload job has been cancelled.
    stopForegroundIfIdle()

    mapOf(
      "cancelledTaskIds" to cancelledTaskIds,
      "errors" to emptyList<Any>()
    )
  }

}
