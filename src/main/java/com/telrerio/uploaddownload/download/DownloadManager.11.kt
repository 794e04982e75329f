package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadManager private constructor() {

    private val database: DownloadDatabase

    private val managerScope: CoroutineScope

    private val isPaused = ConcurrentHashMap<String, Boolean>()
    private val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    /**
     * 更新任务的 API 配置
     */
    suspend fun updateApiConfig(taskId: String, configJson: String) {
        database.downloadDao().updateApiConfig(taskId, configJson)
    }

    /**
     * 重试单个失败任务中的所有文件
     */
    suspend fun retryFailedFiles(taskId: String) {
        // Files and task status are reset before the pause flag clears and a scheduler starts, so
        // the scheduler finds the files ready to run.
        database.fileDao().resetFailedFiles(taskId)
        database.downloadDao().resetStatusForRetry(taskId)
        isPaused[taskId] = false
        // A task with no recorded engine, or any engine other than SYSTEM_DOWNLOAD, goes to the
        // regular scheduler.
        val engine = taskEngineType[taskId]
        if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
            managerScope.launch { startSystemDownloadScheduler(taskId) }
        } else {
            managerScope.launch { startDownloadScheduler(taskId) }
        }
        emitProgress(taskId)
    }

    /**
     * 重试所有失败任务
     */
    suspend fun retryAllFailedFiles() {
        // Collected before the reset below, because afterwards no file would still count as failed
        // and this list would be empty.
        val failedTaskIds = database.fileDao().getTaskIdsWithFailedFiles()

        // 先重置所有失败文件
        database.fileDao().resetAllFailedFiles()

        // 然后重启每个失败任务的调度器
        failedTaskIds.forEach { taskId ->
            database.downloadDao().resetStatusForRetry(taskId)
            isPaused[taskId] = false

            val engine = taskEngineType[taskId]
            if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                managerScope.launch { startSystemDownloadScheduler(taskId) }
            } else {
                managerScope.launch { startDownloadScheduler(taskId) }
            }
            emitProgress(taskId)
        }
    }

    /**
     * 取消所有任务
     */
    suspend fun cancelAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        val cancelledTaskIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        tasks.forEach { task ->
            try {
                cancelTask(task.taskId)
                cancelledTaskIds.add(task.taskId)
            } catch (e: Exception) {
                errors.add(mapOf(
                    "taskId" to task.taskId,
                    "reason" to (e.message ?: "unknown")
                ))
            }
        }

        // Runs once, after every cancel attempt, whether or not any of them failed.
        stopForegroundIfIdle()

        mapOf(
            "cancelledTaskIds" to cancelledTaskIds,
            "errors" to errors
        )
    }

}
