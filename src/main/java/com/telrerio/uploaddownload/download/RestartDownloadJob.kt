/*
 * Runs the scheduler that matches the given engine for an existing folder's task. However the run
 * ends, it clears this coroutine's own entry from activeJobs.
 */
package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadEntity

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Job

/**
 * Run the scheduler for the folder's engine, then drop this job from activeJobs.
 */
internal suspend fun DownloadManager.restartDownloadJob(currentEngine: DownloadEngine?, folder: DownloadEntity) {
    try {
        if (currentEngine == DownloadEngine.SYSTEM_DOWNLOAD) {
            startSystemDownloadScheduler(folder.taskId)
        } else {
            // A null engine falls through to the default scheduler, as does any engine other than
            // SYSTEM_DOWNLOAD.
            startDownloadScheduler(folder.taskId)
        }
    } finally {
        val job = coroutineContext[Job]
        if (job != null) {
            activeJobs.remove(folder.taskId, job)
        } else {
            activeJobs.remove(folder.taskId)
        }
    }
}
