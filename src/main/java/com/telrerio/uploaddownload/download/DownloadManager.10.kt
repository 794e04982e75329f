package com.telrerio.uploaddownload.download

import android.content.Context
import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call

class DownloadManager(private val context: Context) {

    companion object {
        private const val TAG = "DownloadManager"
    }

    internal val database: DownloadDatabase = DownloadDatabase.getInstance(context)

    // System download engines per task
    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()

    // Active coroutine jobs per task (keyed by taskId)
    internal val activeJobs = ConcurrentHashMap<String, Job>()

    // Coroutine-based lock that serializes system download scheduling.
    private val systemScheduleLock = Mutex()

    // ── Speed calculation state ──
    private val downloadedBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()
    private val smoothedSpeeds = ConcurrentHashMap<String, Long>()

    // Track active OkHttp Calls so they can be cancelled
    private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()

    // Task-level engine type tracking
    internal val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    // Cancels a single file of a task and updates the parent task's status accordingly.
    suspend fun cancelFileTask(fileTaskId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        // An unknown id yields a NOT_FOUND entry in the result instead of throwing.
        val fileEntity = database.fileDao().getById(fileTaskId)
            ?: return@withContext mapOf(
                "cancelledTaskIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to fileTaskId, "reason" to "NOT_FOUND"))
            )

        // Cancel OkHttp call immediately
        activeOkHttpCalls.remove(fileTaskId)?.cancel()

        // Determine engine
        val engine = taskEngineType[fileEntity.taskId]
            ?: run {
                val downloadEntity = database.downloadDao().getById(fileEntity.taskId)
                if (downloadEntity != null) {
                    DownloadOptions.fromJson(downloadEntity.optionsJson).engine
                        .also { taskEngineType[fileEntity.taskId] = it }
                } else {
                    null
                }
            }

        // OkHttp cancellation - just mark as canceled in DB
        if (engine != DownloadEngine.SYSTEM_DOWNLOAD) {
            database.fileDao().updateStatus(fileTaskId, "canceled")
        } else {
            // Serialize with system download scheduling
            systemScheduleLock.withLock {
                database.fileDao().updateStatus(fileTaskId, "canceled")
                // Re-read inside the lock because the scheduler may have set a downloadId since
                // the first read; the first read's id is only the fallback.
                val currentFile = database.fileDao().getById(fileTaskId)
                val sysEngine = systemEngines[fileEntity.taskId]
                val downloadId = currentFile?.downloadId ?: fileEntity.downloadId
                if (sysEngine != null) {
                    val handled = sysEngine.cancelDownload(fileTaskId)
                    // The engine does not track this file, so cancel by system download id; with
                    // no id, nothing is cleared.
                    if (!handled && downloadId != null) {
                        sysEngine.cancelDownloadById(downloadId, fileTaskId)
                        database.fileDao().updateDownloadId(fileTaskId, null)
                    } else if (handled) {
                        database.fileDao().updateDownloadId(fileTaskId, null)
                    }
                } else if (downloadId != null) {
                    // No engine for this task, so remove the enqueued system download directly
                    // from the platform DownloadManager.
                    val systemDownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
                    systemDownloadManager.remove(downloadId)
                    database.fileDao().updateDownloadId(fileTaskId, null)
                }
            }
        }
        emitFileStatus(fileEntity.taskId, fileTaskId, "canceled")

        // Speed samples are keyed by task, not file, so the whole task's speed estimate restarts.
        downloadedBytesHistory.remove(fileEntity.taskId)
        smoothedSpeeds.remove(fileEntity.taskId)

        emitProgress(fileEntity.taskId)

        // Check parent task status
        val remainingFiles = database.fileDao().countNotCanceled(fileEntity.taskId)

        // Every file is canceled, so the parent task is canceled too.
        if (remainingFiles == 0) {
            // All files canceled - cancel the parent task too
            val job = activeJobs[fileEntity.taskId]
            if (job != null) {
                job.cancel()
                // Two-argument remove drops the entry only if it still maps to this job, so a job
                // registered concurrently for the same task is kept.
                activeJobs.remove(fileEntity.taskId, job)
            }
            database.downloadDao().updateStatus(fileEntity.taskId, "canceled")
            emitStatusChanged(fileEntity.taskId, "canceled")
            systemEngines[fileEntity.taskId]?.destroy()
            systemEngines.remove(fileEntity.taskId)
            stopForegroundIfIdle()
            Log.d(TAG, "All files canceled for task ${fileEntity.taskId}")
            return@withContext mapOf(
                "cancelledTaskIds" to listOf(fileTaskId),
                "errors" to emptyList<Any>()
            )
        } else {
            // Still active files - complete the task if the system engine has nothing left to do
            if (taskEngineType[fileEntity.taskId] == DownloadEngine.SYSTEM_DOWNLOAD) {
                val stats = database.fileDao().getStats(fileEntity.taskId)
                val activeSystemDownloads = systemEngines[fileEntity.taskId]?.getActiveCount() ?: 0
                // Completes the task once nothing is pending or downloading and the engine reports
                // no active downloads.
                if (stats.pendingFiles == 0 && stats.downloadingFiles == 0 && activeSystemDownloads == 0) {
                    val job = activeJobs[fileEntity.taskId]
                    if (job != null) {
                        job.cancel()
                        activeJobs.remove(fileEntity.taskId, job)
                    }
                    database.downloadDao().updateStatus(fileEntity.taskId, "completed")
                    emitStatusChanged(fileEntity.taskId, "completed")
                    systemEngines[fileEntity.taskId]?.destroy()
                    systemEngines.remove(fileEntity.taskId)
                    stopForegroundIfIdle()
                }
            }
        }

        Log.d(TAG, "File task cancelled: $fileTaskId")
        mapOf(
            "cancelledTaskIds" to listOf(fileTaskId),
            "errors" to emptyList<Any>()
        )
    }
}
