package com.telrerio.uploaddownload.download

import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import java.util.concurrent.ConcurrentHashMap

class DownloadManager(
    internal val database: DownloadDatabase,
    internal val managerScope: CoroutineScope
) {
    companion object {
        private const val TAG = "DownloadManager"
    }

    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()
    internal val activeJobs = ConcurrentHashMap<String, Job>()
    private val isPaused = ConcurrentHashMap<String, Boolean>()
    private val downloadedBytesHistory = ConcurrentHashMap<String, List<Pair<Long, Long>>>()
    private val lastProgressEmitTime = ConcurrentHashMap<String, Long>()
    private val smoothedSpeeds = ConcurrentHashMap<String, Long>()

    // Active OkHttp Call references for cooperative cancellation of in-flight downloads
    private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()
    internal val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    suspend fun clearAllTasks(): Int = withContext(Dispatchers.IO) {
        Log.d(TAG, "Clearing all tasks from database")

        for ((key, job) in activeJobs) {
            job.cancel()
            systemEngines[key]?.destroy()
        }
        activeJobs.clear()
        isPaused.clear()
        for (call in activeOkHttpCalls.values) {
            call.cancel()
        }
        activeOkHttpCalls.clear()
        downloadedBytesHistory.clear()
        lastProgressEmitTime.clear()
        smoothedSpeeds.clear()
        systemEngines.clear()
        taskEngineType.clear()
        // Clean up system downloads for all tasks before deleting from DB
        val allTasks = database.downloadDao().getAll()
        for (task in allTasks) {
            val opts = DownloadOptions.fromJson(task.optionsJson)
            if (opts.engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                cancelSystemDownloads(task.taskId)
            }
        }
        database.fileDao().deleteAll()
        database.downloadDao().deleteAll()

        Log.d(TAG, "All tasks cleared")
    }

    suspend fun setGlobalConcurrency(maxConcurrency: Int) {
        DownloadLimiter.setGlobalConcurrency(maxConcurrency)
    }

    fun getGlobalConcurrency(): Int = DownloadLimiter.getGlobalConcurrency()

    suspend fun restartDownloadingFiles(taskId: String?) {
        // A null id restarts every active task, while an unknown id yields an empty list and
        // restarts nothing.
        val tasks = if (taskId == null) {
            database.downloadDao().getActiveTasks()
        } else {
            listOfNotNull(database.downloadDao().getById(taskId))
        }

        for (task in tasks) {
            // This is null when no engine was recorded for the task, and it is passed to
            // executeTask as is.
            val engine = taskEngineType[task.taskId]
            when (engine) {
                DownloadEngine.SYSTEM_DOWNLOAD -> {
                    systemEngines[task.taskId]?.let {
                        val allFiles = database.fileDao().getByTaskIdAndStatus(
                            task.taskId, listOf("downloading"), 0, 2000
                        )
                        it.cancelBatch(allFiles.map { f -> f.fileTaskId })
                    }
                }
                else -> {}
            }
            val existingJob = activeJobs[task.taskId]
            if (existingJob != null) {
                existingJob.cancel()
                // The two-argument remove drops the entry only if it still maps to this job, so a
                // job another caller registered meanwhile stays tracked.
                activeJobs.remove(task.taskId, existingJob)
            }
            database.fileDao().resetDownloadingFiles(task.taskId)
            database.fileDao().clearDownloadUrls(task.taskId, listOf("downloading", "preparing", "pending"))
            // Started lazily so that only the job actually registered for the task runs
            val newJob = managerScope.launch(start = CoroutineStart.LAZY) {
                executeTask(task, engine)
            }
            // Because the job is lazy, a job that loses the race to another caller's registration
            // is cancelled without ever running, so a task never has two running jobs.
            if (activeJobs.putIfAbsent(task.taskId, newJob) == null) {
                newJob.start()
            } else {
                newJob.cancel()
            }
            Log.d(TAG, "Restarted downloading files for task ${task.taskId}")
        }
        startForegroundService()
        // If nothing was restarted, the service started just above is stopped again.
        stopForegroundIfIdle()
    }

}
