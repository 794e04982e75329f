package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 恢复任务执行结束（正常或异常）后，移除 activeJobs 中当前 Job 的引用。
 */
private class DownloadManagerRestoreJob(
    private val folder: DownloadEntity,
    private val manager: DownloadManager,
    private val engine: DownloadEngine
) {
    /**
     * Folders still in "fetching" resume the fetch; any other status goes to the scheduler that
     * matches the engine.
     */
    suspend fun run(scope: CoroutineScope) {
        try {
            if (folder.status == "fetching") {
                manager.resumeFetchTask(folder, engine)
            } else {
                when (engine) {
                    DownloadEngine.SYSTEM_DOWNLOAD ->
                        manager.startSystemDownloadScheduler(folder.taskId)
                    else ->
                        manager.startDownloadScheduler(folder.taskId)
                }
            }
        } finally {
            // Runs after success, failure or cancellation, so the activeJobs entry never outlives
            // the job.
            removeActiveJob(scope)
        }
    }

    private fun removeActiveJob(scope: CoroutineScope) {
        val job = scope.coroutineContext[Job]
        if (job != null) {
            // The two-argument remove only drops the entry if it still maps to this job, so a
            // newer job under the same taskId is kept.
            manager.activeJobs.remove(folder.taskId, job)
        } else {
            manager.activeJobs.remove(folder.taskId)
        }
    }
}
