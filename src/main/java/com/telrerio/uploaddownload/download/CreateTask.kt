/*
 * Registers a new download task and starts it. It records the task's engine, stores a folder row
 * in "fetching" state, announces that state and starts the foreground service. It then launches a
 * coroutine in managerScope that fetches the file list and hands the task to the scheduler for its
 * engine. The launched job is kept in activeJobs under the taskId and removes its own entry when
 * it ends.
 */
package com.telrerio.uploaddownload.download

import android.util.Log

import com.telrerio.uploaddownload.download.db.DownloadEntity

import java.util.UUID

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Create a new download task and start fetching files.
 * Returns the generated taskId.
 */
internal suspend fun DownloadManager.createTaskAndStart(params: CreateDownloadParams): String {
    // A random UUID string becomes the taskId returned to the caller and the key for every map
    // entry and row below.
    val taskId = UUID.randomUUID().toString()
    val engine = params.options.engine
    taskEngineType[taskId] = engine
    Log.d("DownloadManager", "Creating task $taskId with engine: $engine")

    val folderEntity = DownloadEntity(
        taskId = taskId,
        folderId = params.folderId,
        folderName = params.folderName,
        status = "fetching",
        apiConfigJson = params.apiConfig.toJson(),
        optionsJson = params.options.toJson(),
        downloadBasePath = params.options.downloadBasePath
    )
    database.downloadDao().insert(folderEntity)
    emitStatusChanged(taskId, "fetching")
    startForegroundService()

    // Launch fetch coroutine
    val fetchJob = managerScope.launch {
        try {
            fetchFileList(taskId, params.apiConfig)

            // If the task was paused while the list was fetched, its status is left as it is and
            // no scheduler starts.
            if (!isPaused(taskId)) {
                database.downloadDao().updateStatus(taskId, "downloading")
                emitStatusChanged(taskId, "downloading")

                if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                    startSystemDownloadScheduler(taskId)
                } else {
                    startDownloadScheduler(taskId)
                }
            }
        } catch (e: CancellationException) {
            // A pause, cancel or shutdown stops the job; it is no fetch error.
            throw e
        } catch (e: Exception) {
            // Any other exception marks the task failed with code FETCH_ERROR. A null message
            // becomes "Unknown error" only in the emitted event; the database gets the raw null.
            database.downloadDao().updateStatusWithError(
                taskId, "failed",
                "FETCH_ERROR", e.message
            )
            emitStatusChanged(
                taskId, "failed",
                DownloadError("FETCH_ERROR", e.message ?: "Unknown error")
            )
        } finally {
            val job = coroutineContext[Job]
            if (job != null) {
                // Removing by key and job together leaves the entry alone if activeJobs already
                // holds a different job for this taskId.
                activeJobs.remove(taskId, job)
            } else {
                activeJobs.remove(taskId)
            }
        }
    }
    activeJobs[taskId] = fetchJob
    return taskId
}
