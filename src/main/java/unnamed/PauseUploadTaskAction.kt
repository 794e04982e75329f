/*
 * Pauses, resumes and requeues upload batches owned by an UploadManager. Each step keeps the
 * manager's in-memory maps (pausedBatches, activeUploads, pendingTasks, activeSchedulers,
 * finishedIds) in step with the batch and file statuses stored in the database. Pausing and
 * resuming cancel the batch's scheduler job and its files' pending jobs, waiting for them to
 * finish before the final status writes. requeuePausedBatches rebuilds the pause flags from stored
 * statuses and reschedules unfinished batches.
 */
package unnamed

import android.app.job.JobScheduler
import android.content.Context
import android.os.Build

object PauseUploadTaskAction {

    /**
     * Returns a map with pausedTaskIds, alreadyPausedIds and errors, and only one of these lists
     * holds taskId. Clearing finishedIds and cancelling the system job happen even when the batch
     * is missing or already paused.
     */
    suspend fun pauseUploadTask(manager: UploadManager, taskId: String): Map<String, Any?> {
        val database = manager.database
        val pausedBatches = manager.pausedBatches
        val fileStates = manager.fileStates
        val activeUploads = manager.activeUploads

        // 从 finishedIds 中移除本批次
        manager.finishedIds.remove(taskId)

        // 取消系统中为该批次调度的后台 Job
        val appCtx = manager.context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val jobScheduler = appCtx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // The same taskId always maps to the same job id, and masking with 0x7FFFFFFF clears
            // the sign bit, so the id is never negative.
            val jobId = (0x43540000 xor taskId.hashCode()) and 0x7FFFFFFF
            jobScheduler.cancel(jobId)
        }

        val batch = database.getBatchDao().getBatch(taskId)
        if (batch == null) {
            return mapOf("pausedTaskIds" to emptyList<String>(), "alreadyPausedIds" to emptyList<String>(), "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND")))
        }
        // Only an explicit true counts as already paused; a false or absent entry goes on to
        // pause.
        if (pausedBatches[taskId] == true) {
            return mapOf("pausedTaskIds" to emptyList<String>(), "alreadyPausedIds" to listOf(taskId), "errors" to emptyList<String>())
        }

        // 收集本批次 pending + uploading 状态的文件
        val activeFiles = database.getFileDao().getFilesByBatch(taskId, listOf("pending", "uploading"), Int.MAX_VALUE)
        // The ids are collected before the status changes, so they still name the batch's active
        // files after markPaused.
        val activeFileIds = activeFiles.map { it.id }.toSet()

        // 先标记批次为暂停，再写 DB
        pausedBatches[taskId] = true
        database.getBatchDao().updateStatus(taskId, "paused")
        database.getFileDao().markPaused(taskId)
        manager.emitBatchStatus(taskId, "paused")

        // 在内存中将这些文件标记为 paused
        for (fileId in activeFileIds) {
            activeUploads[fileId] = "paused"
        }

        // 取消批次及其文件的上传协程并等待结束
        manager.activeSchedulers.remove(taskId)?.let { JobCancelHelper.cancelAndWait(it) }
        // Only pending jobs for files found as pending or uploading are cancelled, and each one is
        // awaited before the next.
        manager.pendingTasks.entries.filter { it.key in activeFileIds }.forEach { JobCancelHelper.cancelAndWait(it.value) }

        // 再次将本批次剩余文件及批次标记为 paused
        database.getFileDao().markPaused(taskId)
        database.getBatchDao().updateStatus(taskId, "paused")

        // 清批次级状态
        fileStates.remove(taskId)
        manager.activeUploads2.remove(taskId)
        // The snapshot is saved after the batch-level entries are cleared, so it records the
        // paused state.
        manager.saveSnapshot(taskId)

        return mapOf("pausedTaskIds" to listOf(taskId), "alreadyPausedIds" to emptyList<String>(), "errors" to emptyList<String>())
    }

    /**
     * Marks the batch's files as pending in memory while their jobs are cancelled. It then resets
     * them in the database, clears the pause flag and schedules the batch again.
     */
    suspend fun resumeUploadTask(manager: UploadManager, taskId: String) {
        val database = manager.database
        val activeUploads = manager.activeUploads

        // 查询该批次的文件，并在内存中标记为 pending
        val fileDao = database.getFileDao()
        val pendingFiles: List<UploadFile> = RoomQueries.performSuspending(fileDao.db, QueryBlock(taskId, 5), true, false)
        val pendingFileIds = pendingFiles.map { it.id }.toSet()
        // These pending entries apply only while cancellation runs; the loop below removes them
        // again.
        for (fileId in pendingFileIds) {
            activeUploads[fileId] = "pending"
        }

        // 取消批次及其文件的上传协程，然后重置状态为 pending
        manager.activeSchedulers.remove(taskId)?.let { JobCancelHelper.cancelAndWait(it) }
        val pending = manager.pendingTasks.entries.filter { it.key in pendingFileIds }
        pending.forEach { JobCancelHelper.cancelAndWait(it.value) }
        database.getFileDao().markPending(taskId)

        // 从 finishedIds 中移除本批次
        manager.finishedIds.remove(taskId)

        // 清除这些文件在 activeUploads 中的状态
        for (fileId in pendingFileIds) {
            activeUploads.remove(fileId)
        }

        // The flag is set to false rather than removed, so later checks see an explicit resumed
        // state.
        manager.pausedBatches[taskId] = false
        manager.saveSnapshot(taskId)
        // Scheduling comes last, after the flags are reset and the snapshot is saved.
        manager.scheduleBatch(taskId)
    }

    suspend fun requeuePausedBatches(manager: UploadManager) {
        val database = manager.database
        val pausedBatches = manager.pausedBatches

        // 恢复批次级 paused 标记
        val pausedBatchRows = database.getBatchDao().getBatchesByStatus(listOf("paused"))
        for (batch in pausedBatchRows) {
            pausedBatches[batch.id] = true
        }

        // 查询到的未暂停、未完成批次：清除暂停标记、文件回到 pending 并重新调度
        val allBatches = database.getBatchDao().getAllBatches()
        for (batch in allBatches) {
            // Only pending and uploading batches are reset and rescheduled; paused batches are
            // skipped, so their flags set above stay true.
            if (batch.status != "pending" && batch.status != "uploading") continue
            pausedBatches[batch.id] = false
            database.getFileDao().markPending(batch.id)
            manager.scheduleBatch(batch.id)
        }
    }
}
