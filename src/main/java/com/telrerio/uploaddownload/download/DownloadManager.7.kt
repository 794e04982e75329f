package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call

class DownloadManager {

    private lateinit var database: DownloadDatabase
    private lateinit var systemEngines: ConcurrentHashMap<String, SystemDownloadEngine>
    private lateinit var managerScope: CoroutineScope
    private lateinit var activeJobs: ConcurrentHashMap<String, Job>
    private lateinit var isPaused: ConcurrentHashMap<String, Boolean>
    private lateinit var activeOkHttpCalls: ConcurrentHashMap<String, Call>
    private lateinit var taskEngineType: ConcurrentHashMap<String, DownloadEngine>

    companion object

    suspend fun pauseTask(taskId: String) {
        val task = withContext(Dispatchers.IO) { database.downloadDao().getById(taskId) }
            ?: return
        // A task already paused only gets its flag refreshed; the store, the events and the
        // cleanup are skipped.
        if (task.status == "paused") {
            isPaused[taskId] = true
            return
        }

        isPaused[taskId] = true
        activeJobs[taskId]?.let { job ->
            job.cancel()
            // Two-argument remove drops the entry only if it still maps to this job, so a job
            // registered for the same id in the meantime is kept.
            activeJobs.remove(taskId, job)
        }

        // The engine type is cached per task; it is read from the stored options only once.
        val engineType = taskEngineType[taskId]
            ?: DownloadOptions.fromJson(task.optionsJson).engine.also { taskEngineType[taskId] = it }

        val activeStatuses = listOf("pending", "downloading", "preparing")
        val activeFiles = withContext(Dispatchers.IO) {
            // Read before markActiveFilesPaused rewrites the statuses, so the list still holds the
            // files that were active.
            val files = database.fileDao().getByTaskIdAndStatus(taskId, activeStatuses, 0, 2000)
            database.fileDao().markActiveFilesPaused(taskId)
            database.downloadDao().updateStatus(taskId, "paused")
            files
        }

        emitStatusChanged(taskId, "paused")
        managerScope.launch { emitProgress(taskId) }

        // Runs in managerScope, so pauseTask returns before the engine-side cleanup finishes.
        managerScope.launch {
            performPauseCleanup(taskId, engineType, activeFiles)
        }
    }

    private suspend fun performPauseCleanup(
        taskId: String,
        engineType: DownloadEngine?,
        activeFiles: List<FileDownloadEntity>
    ) {
        if (engineType == DownloadEngine.SYSTEM_DOWNLOAD) {
            // Without a system engine for this task, no per-file paused events are sent.
            val systemEngine = systemEngines[taskId] ?: return
            for (fileTaskId in systemEngine.getActiveFileTaskIds()) {
                systemEngine.pauseDownload(fileTaskId, true)
            }
            for (file in activeFiles) {
                emitFileStatus(taskId, file, "paused")
            }
        } else {
            for (file in activeFiles) {
                // Removing the call first means each call is cancelled at most once.
                activeOkHttpCalls.remove(file.fileTaskId)?.cancel()
            }
            for (file in activeFiles) {
                emitFileStatus(taskId, file, "paused")
            }
        }
    }

}
