package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class DownloadManager(
    internal val database: DownloadDatabase,
    private val externalScope: CoroutineScope
) {
    private val managerScope: CoroutineScope = CoroutineScope(SupervisorJob() + externalScope.coroutineContext)

    private val isPaused = ConcurrentHashMap<String, Boolean>()
    private val activeJobs = ConcurrentHashMap<String, Job>()
    private val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    companion object

    suspend fun resumeTask(taskId: String) {
        // An unknown task id is ignored.
        val folder = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(folder.optionsJson)
        // The engine is fixed on the first resume. Later changes to the stored options do not
        // change it while the cache entry exists.
        val engine = taskEngineType[taskId] ?: options.engine.also { taskEngineType[taskId] = it }

        isPaused[taskId] = false

        // The prior run is cancelled and awaited before a new one starts, so two runs of one task
        // never overlap. Removal is by value, so a job put in meanwhile stays.
        activeJobs[taskId]?.let { priorJob ->
            priorJob.cancelAndJoin()
            activeJobs.remove(taskId, priorJob)
        }

        startForegroundService()
        database.fileDao().resetPausedFiles(taskId)

        // Fetch again while the listing has more pages or no files are known yet.
        if (folder.fetchHasMore || folder.totalFiles == 0) {
            database.downloadDao().updateStatus(taskId, "fetching")
            emitStatusChanged(taskId, "fetching")

            if (!activeJobs.containsKey(taskId)) {
                // Started lazily so that only the job that wins the slot in activeJobs ever runs.
                val fetchJob = managerScope.launch(start = CoroutineStart.LAZY) {
                    try {
                        resumeFetchTask(folder, engine)
                    } finally {
                        // Removes the entry only while it still maps to this job, so a job
                        // registered by a later resume is not dropped. With no Job in the context,
                        // the key is removed outright.
                        coroutineContext[kotlinx.coroutines.Job]?.let { activeJobs.remove(taskId, it) } ?: activeJobs.remove(taskId)
                    }
                }

                // putIfAbsent picks one winner per task. A loser is cancelled before it ever runs.
                val existing = activeJobs.putIfAbsent(taskId, fetchJob)
                if (existing == null) fetchJob.start()
                else fetchJob.cancel()
            }
        } else {
            database.downloadDao().updateStatus(taskId, "downloading")
            emitStatusChanged(taskId, "downloading")

            when (engine) {
                DownloadEngine.SYSTEM_DOWNLOAD -> {
                    if (!activeJobs.containsKey(taskId)) {
                        val sysDownloadJob = managerScope.launch(start = CoroutineStart.LAZY) {
                            try {
                                startSystemDownloadScheduler(taskId)
                            } finally {
                                coroutineContext[kotlinx.coroutines.Job]?.let { activeJobs.remove(taskId, it) } ?: activeJobs.remove(taskId)
                            }
                        }
                        val existing = activeJobs.putIfAbsent(taskId, sysDownloadJob)
                        if (existing == null) sysDownloadJob.start()
                        else sysDownloadJob.cancel()
                    }
                }

                else -> {
                    if (!activeJobs.containsKey(taskId)) {
                        val schedJob = managerScope.launch(start = CoroutineStart.LAZY) {
                            try {
                                startDownloadScheduler(taskId)
                            } finally {
                                coroutineContext[kotlinx.coroutines.Job]?.let { activeJobs.remove(taskId, it) } ?: activeJobs.remove(taskId)
                            }
                        }
                        val existing = activeJobs.putIfAbsent(taskId, schedJob)
                        if (existing == null) schedJob.start()
                        else schedJob.cancel()
                    }
                }
            }
        }
    }
}
