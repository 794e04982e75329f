package com.telrerio.uploaddownload.download

import android.content.Context
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadManager private constructor(context: Context) {

    private val database: DownloadDatabase = DownloadDatabase.getInstance(context)
    /**
     * SupervisorJob keeps one failing task coroutine from cancelling the other tasks launched in
     * this scope.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val activeJobs = ConcurrentHashMap<String, Job>()
    private val isPaused = ConcurrentHashMap<String, Boolean>()
    private val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    // region 任务级控制（暂停、恢复、状态管理）

    suspend fun pauseAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        val pausedTaskIds = mutableListOf<String>()
        val alreadyPausedIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        // Statuses not matched here, such as finished ones, appear in none of the returned lists.
        // One task's pause failure is recorded and the loop goes on.
        tasks.forEach { task ->
            when (task.status) {
                "downloading",
                "pending",
                "fetching",
                "waiting_for_wifi" -> {
                    try {
                        pauseTask(task.taskId)
                        pausedTaskIds.add(task.taskId)
                    } catch (error: Exception) {
                        // A null exception message is reported as "unknown".
                        errors.add(mapOf(
                            "taskId" to task.taskId,
                            "reason" to (error.message ?: "unknown")
                        ))
                    }
                }
                "paused" -> {
                    alreadyPausedIds.add(task.taskId)
                }
            }
        }

        stopForegroundIfIdle()

        return@withContext mapOf(
            "pausedTaskIds" to pausedTaskIds,
            "alreadyPausedIds" to alreadyPausedIds,
            "errors" to errors
        )
    }

    /**
     * Only "paused" tasks are resumed, so "pending" tasks are listed neither as resumed nor as
     * already running.
     */
    suspend fun resumeAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        val resumedTaskIds = mutableListOf<String>()
        val alreadyRunningIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        tasks.forEach { task ->
            when (task.status) {
                "downloading",
                "fetching",
                "waiting_for_wifi" -> {
                    alreadyRunningIds.add(task.taskId)
                }
                "paused" -> {
                    try {
                        resumeTask(task.taskId)
                        resumedTaskIds.add(task.taskId)
                    } catch (error: Exception) {
                        errors.add(mapOf(
                            "taskId" to task.taskId,
                            "reason" to (error.message ?: "unknown")
                        ))
                    }
                }
            }
        }

        // The service is started first, then dropped again if the resumes left nothing to run.
        startForegroundService()
        stopForegroundIfIdle()

        return@withContext mapOf(
            "resumedTaskIds" to resumedTaskIds,
            "alreadyRunningIds" to alreadyRunningIds,
            "errors" to errors
        )
    }

    // endregion

    // region 内部状态恢复

    suspend fun restoreActiveTasks() {
        // Paused tasks are settled before active ones are relaunched. System downloads are
        // cancelled, and other engines mark their active files paused.
        val pausedTasks = database.downloadDao().getByStatuses(listOf("paused"))
        pausedTasks.forEach { entity ->
            val engine = DownloadOptions.fromJson(entity.optionsJson).engine
            taskEngineType[entity.taskId] = engine
            if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                cancelPausedSystemDownloads(entity.taskId)
            } else {
                database.fileDao().markActiveFilesPaused(entity.taskId)
            }
        }

        val unfinishedTasks = database.downloadDao().getActiveTasks()
        // With nothing unfinished, the foreground service is never started.
        if (unfinishedTasks.isEmpty()) {
            stopForegroundIfIdle()
            return
        }

        startForegroundService()
        unfinishedTasks.forEach { entity ->
            val engine = DownloadOptions.fromJson(entity.optionsJson).engine
            taskEngineType[entity.taskId] = engine
            // The pause flag is recorded even for skipped paused tasks, so they stay marked
            // paused.
            isPaused[entity.taskId] = entity.status == "paused"
            if (entity.status == "paused") {
                return@forEach
            }
            // Files left "downloading" by an earlier run are reset before the task is relaunched.
            // System downloads are refreshed instead.
            if (engine != DownloadEngine.SYSTEM_DOWNLOAD) {
                database.fileDao().resetDownloadingFiles(entity.taskId)
            }
            val job = managerScope.launch {
                if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                    refreshSystemTaskSuspend(entity.taskId)
                } else {
                    restoreJob(entity)
                }
            }
            activeJobs[entity.taskId] = job
        }
        stopForegroundIfIdle()
    }

    // endregion

    companion object
}
