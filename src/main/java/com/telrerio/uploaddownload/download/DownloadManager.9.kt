package com.telrerio.uploaddownload.download

import android.content.Context
import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import okhttp3.Call

// This file shows part of the DownloadManager class: the code that cancels a task,
// stopping its running job and network calls, clearing its records and temp files.
// Members used here but declared in other parts of the class:
//   fun emitStatusChanged(taskId: String, status: String, error: DownloadError? = null)
//   private suspend fun cancelSystemDownloads(taskId: String)
//   private fun stopForegroundIfIdle()
class DownloadManager private constructor(private val context: Context) {

    private val database = DownloadDatabase.getInstance(context)
    // 系统 DownloadManager 引擎映射 taskId -> engine，用于取消/暂停/暂停查询
    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()
    private val activeJobs = ConcurrentHashMap<String, Job>()

    // Check pause status without DB query
    private val isPaused = ConcurrentHashMap<String, Boolean>()

    // Smoothed Speed cache
    private val smoothedSpeeds = ConcurrentHashMap<String, Long>()

    /** 当前正在进行的 OkHttp 调用，暂停/取消时 cancel()，使阻塞的 execute() 立即唤醒，不拖延 */
    private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()

    /** taskId -> 该任务实际使用的引擎，用于暂停/取消时正确派发到 OkHttp 或系统引擎 */
    private val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    suspend fun cancelTask(taskId: String) {
        // 0. Stop the running coroutine and remove its entry so no new work is scheduled
        activeJobs[taskId]?.let { job ->
            job.cancel()
            // Two-argument remove drops the entry only if it still maps to this job, so a job
            // registered for the same taskId in the meantime is kept.
            activeJobs.remove(taskId, job)
        }
        isPaused.remove(taskId)

        // 1. Cancel active OkHttp calls for this task
        val activeFiles = database.fileDao().getByTaskIdAndStatus(
            taskId,
            listOf("downloading", "preparing"),
            0,
            2000
        )
        // Cancelling the call wakes a blocked execute() at once. Calls are keyed by fileTaskId, so
        // only files in the listed statuses have theirs cancelled.
        activeFiles.forEach { file ->
            activeOkHttpCalls.remove(file.fileTaskId)?.cancel()
        }

        // 2. 取消系统引擎（DownloadManager）
        systemEngines[taskId]?.let { engine ->
            engine.destroy()
            systemEngines.remove(taskId)
        }
        taskEngineType.remove(taskId)

        // Clear cache
        smoothedSpeeds.remove(taskId)

        // 3. Update DB status so UI reflects cancellation
        val task = database.downloadDao().getById(taskId)
        // Options and the task row are read before the row is deleted below, because the temp
        // directory path needs both.
        val options = task?.let { DownloadOptions.fromJson(it.optionsJson) }
        // The engine entry was removed above, so this holds whenever the stored options select the
        // system engine.
        if (options?.engine == DownloadEngine.SYSTEM_DOWNLOAD && systemEngines[taskId] == null) {
            cancelSystemDownloads(taskId)
        }
        // Status is written and emitted before the rows are deleted, so listeners see "canceled".
        if (task != null) {
            database.downloadDao().updateStatus(taskId, "canceled")
            emitStatusChanged(taskId, "canceled")
        }

        // DB cleanup
        database.fileDao().deleteByTaskId(taskId)
        database.downloadDao().delete(taskId)
        
        // File cleanup
        task?.let {
            if (options != null) {
                val targetDir = File(options.getTempBasePath(context), task.folderName)
                if (targetDir.exists()) {
                    targetDir.deleteRecursively()
                    Log.d(TAG, "Deleted temp directory: ${targetDir.absolutePath}")
                }
            }
        }

        // Runs last, after this task's entries are gone from the in-memory maps.
        stopForegroundIfIdle()
    }

    companion object {
        private const val TAG = "DownloadManager"
    }
}
