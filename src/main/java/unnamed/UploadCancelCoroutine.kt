/*
 * Cancels download and upload work, and each entry point returns a map of cancelledTaskIds and
 * errors. The two bulk methods go through every task or stored batch, record a failure per item,
 * keep going and then fire a completion callback. cancelUpload tears one batch down in a fixed
 * order: tracking and job, flags, running coroutines, persisted status, rows, then UploadManager's
 * shared maps.
 */
package unnamed

import android.app.job.JobScheduler
import android.os.Build
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

/**
 * 取消下载/上传任务的协程实现
 *
 * @see UploadManager
 */
class UploadCancelCoroutine {

    // ── cancelAllTasks（取消 DownloadManager2 的所有任务）──
    suspend fun cancelAllTasks(thisRef: DownloadManager2): Map<String, Any> {
        val allTasks = thisRef.getAllTasks()
        val cancelledTaskIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()
        allTasks.forEach { task ->
            try {
                thisRef.cancelTask(task.id)
                cancelledTaskIds.add(task.id)
            } catch (e: Exception) {
                errors.add(mapOf("taskId" to task.id, "reason" to (e.message ?: "unknown")))
            }
        }
        // Called even when the list was empty or some cancels failed.
        thisRef.onAllTasksCancelled()
        return mapOf("cancelledTaskIds" to cancelledTaskIds, "errors" to errors)
    }

    // ── cancelBatchUploads ──
    suspend fun cancelBatchUploads(thisRef: UploadManager): Map<String, Any> {
        val batches = thisRef.database.getBatchDao().getAll()
        val cancelledTaskIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()
        for (batch in batches) {
            try {
                // The returned map is ignored, so a NOT_FOUND result still counts as cancelled;
                // only thrown exceptions reach errors.
                withContext(Dispatchers.IO) { cancelUpload(thisRef, batch.id) }
                cancelledTaskIds.add(batch.id)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being recorded as a
                // per-batch error.
                throw e
            } catch (e: Exception) {
                errors.add(mapOf("taskId" to batch.id, "reason" to (e.message ?: "unknown")))
            }
        }
        thisRef.onAllUploadsCancelled()
        return mapOf("cancelledTaskIds" to cancelledTaskIds, "errors" to errors)
    }

    // ── cancelUpload ──
    suspend fun cancelUpload(thisRef: UploadManager, taskId: String): Map<String, Any> {
        thisRef.activeUploads.remove(taskId)
        // The and 0x7fffffff clears the sign bit so the id is non-negative; cancel only reaches a
        // job scheduled under this same derived id.
        if (Build.VERSION.SDK_INT >= 34) {
            val jobScheduler = thisRef.context.getSystemService("jobscheduler") as JobScheduler
            // 按任务 ID 计算 jobId
            jobScheduler.cancel((0x43540000 xor taskId.hashCode()) and 0x7fffffff)
        }
        thisRef.database.getBatchDao().getById(taskId)
            ?: return mapOf(
                "cancelledTaskIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
            )

        val batchFiles = thisRef.database.getFileDao().getByBatchId(taskId)
        // File ids are kept because the rows are deleted before fileStates is cleaned up, and they
        // select this batch's pendingTasks.
        val fileIds = mutableSetOf<String>()
        batchFiles.forEach { file ->
            fileIds.add(file.id)
        }

        thisRef.pausedBatches[taskId] = true
        batchFiles.forEach { file ->
            thisRef.fileStates[file.id] = "canceled"
        }

        // cancelAndJoin waits for the scheduler and then each pending file job to finish before
        // status is written and rows are deleted.
        thisRef.activeSchedulers.remove(taskId)?.cancelAndJoin()

        thisRef.pendingTasks.filter { it.key in fileIds }.values.forEach { handle ->
            handle.cancelAndJoin()
        }

        thisRef.database.getBatchDao().updateStatus(taskId, "canceled")
        batchFiles.forEach { file ->
            thisRef.database.getFileDao().updateStatus(file.id, "canceled")
        }
        UploadManager.setTaskStatus(thisRef, taskId, "canceled")

        // Files are deleted before their batch, and the canceled status written just above goes
        // away with the rows.
        thisRef.database.getFileDao().deleteByBatchId(taskId)
        thisRef.database.getBatchDao().deleteById(taskId)

        // Removes the per-file and per-batch entries set above, so no state for this id remains.
        fileIds.forEach { fileId -> thisRef.fileStates.remove(fileId) }
        thisRef.pausedBatches.remove(taskId)
        thisRef.batchProgress.remove(taskId)
        thisRef.activeUploads2.remove(taskId)

        return mapOf(
            "cancelledTaskIds" to listOf(taskId),
            "errors" to emptyList<Map<String, String>>()
        )
    }
}
