package com.telrerio.uploaddownload.download

import android.content.Context
import android.os.Environment
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.DownloadEntity
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Call

class DownloadManager(
    private val context: Context
) {
    companion object

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in this scope.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val database = DownloadDatabase.getInstance(context)
    private var isForegroundActive = false
    private val lastForegroundNotificationUpdate = AtomicLong(0L)
    private val activeJobs = ConcurrentHashMap<String, Job>()
    private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()
    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()
    private val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

    // ---- Internal helpers ----

    private suspend fun cancelPausedSystemDownloads(taskId: String) {
        val fileDao = database.fileDao()
        // Check all possible statuses that may have downloadId
        val pendingFiles = fileDao.getByTaskIdAndStatus(
            taskId,
            listOf("downloading", "preparing", "paused"),
            0,
            2000
        )
        // Only the first 2000 matching files, from offset 0, are handled in one call.
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        for (file in pendingFiles) {
            val dlId = file.downloadId
            if (dlId != null) {
                dm.remove(dlId)
                // The id is cleared after removal so a later pass does not remove the same system
                // entry again.
                fileDao.updateDownloadId(file.fileTaskId, null)
            }
        }
        // Runs after every matched system entry is removed and its id cleared.
        fileDao.markActiveFilesPaused(taskId)
    }

    /**
     * Cancels all active SYSTEM engine DownloadManager entries for the given task.
     */
    private suspend fun cancelSystemDownloads(taskId: String) {
        val fileDao = database.fileDao()

        // Use SQL-level filtering to only get files with non-null downloadId
        val filesWithDlId = fileDao.getByTaskIdWithDownloadId(taskId)
        if (filesWithDlId.isEmpty()) return

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        for (file in filesWithDlId) {
            // The query already filters out null ids; the type is still nullable, so it is skipped
            // here.
            val dlId = file.downloadId ?: continue
            dm.remove(dlId)
            fileDao.updateDownloadId(file.fileTaskId, null)
        }
    }

    private fun stopForegroundIfIdle() {
        managerScope.launch {
            val activeTasks = database.downloadDao().getActiveTasks()
            if (activeTasks.isEmpty()) {
                DownloadForegroundService.stop(context)
                // Once reset, updateForegroundNotification returns early until the flag is set
                // again.
                isForegroundActive = false
            }
        }
    }

    /**
     * 更新前台服务通知，显示当前活跃下载任务数和整体进度。
     * 仅在前台服务已启动时执行，否则忽略。
     * 限制最大更新频率为每 500ms 一次。
     * Uses compare-and-set to ensure only one coroutine updates at a time.
     */
    private suspend fun updateForegroundNotification() {
        if (!isForegroundActive) return

        val now = System.currentTimeMillis()
        val lastUpdate = lastForegroundNotificationUpdate.get()
        // At most one update per 500 ms. The counter starts at 0, so the first call always passes;
        // with last = 1000 and now = 1400 it returns.
        if (now - lastUpdate < 500L) return
        // Two callers can both pass the 500 ms check; only the one whose compare-and-set wins goes
        // on, the other returns without updating.
        if (!lastForegroundNotificationUpdate.compareAndSet(lastUpdate, now)) return

        val activeTasks = database.downloadDao().getByStatuses(
            listOf(
                "pending",
                "fetching",
                "downloading",
                "waiting_for_wifi"
            )
        )
        if (activeTasks.isEmpty()) return

        // 统计整体进度
        var totalFilesSum = 0L
        var completedFilesSum = 0L
        for (task in activeTasks) {
            val stats = database.fileDao().getStats(task.taskId)
            totalFilesSum += stats.totalFiles
            completedFilesSum += stats.completedFiles
        }

        // 计算模板变量（来自整体统计）
        val firstTask = activeTasks.first()
        // Only the first task's options decide the title and content; if they fail to parse, the
        // default texts are used.
        val options = try { DownloadOptions.fromJson(firstTask.optionsJson) } catch (_: Exception) { null }
        val activeCount = activeTasks.size
        // These are counts of completed and total files summed over all active tasks, not byte
        // sizes.
        val downloadedSize = completedFilesSum.toString()
        // Left empty when no files are counted, so content falls back to the form without "/
        // total" and {totalSize} becomes blank.
        val totalSize = if (totalFilesSum > 0) totalFilesSum.toString() else ""
        // A name is shown only for a single active task; with several, the name placeholders
        // resolve to an empty string.
        val taskName = if (activeCount == 1) firstTask.folderName else ""

        // 确定标题和内容
        val title = options?.notification?.title
        val content = options?.notification?.content

        val resolvedTitle = when {
            !title.isNullOrBlank() -> applyNotificationTemplate(title, taskName, activeCount, downloadedSize, totalSize)
            else -> "正在下载 $activeCount 个任务"
        }
        val resolvedContent = when {
            !content.isNullOrBlank() -> applyNotificationTemplate(content, taskName, activeCount, downloadedSize, totalSize)
            totalSize.isNotEmpty() -> "已下载文件 $downloadedSize / $totalSize 个"
            else -> "已下载文件 $downloadedSize 个"
        }

        DownloadForegroundService.updateProgress(
            context,
            resolvedTitle,
            resolvedContent,
            completedFilesSum,
            totalFilesSum
        )
    }

    /**
     * 解析通知模板中的变量占位符
     */
    private fun applyNotificationTemplate(
        template: String,
        taskName: String,
        activeCount: Int,
        downloadedSize: String,
        totalSize: String
    ): String {
        // Replacements run in sequence, so {taskName}, {name} and {folderName} all give the same
        // value.
        return template
            .replace("{taskName}", taskName)
            .replace("{name}", taskName)
            .replace("{folderName}", taskName)
            .replace("{activeCount}", activeCount.toString())
            .replace("{downloadedSize}", downloadedSize)
            .replace("{totalSize}", totalSize)
    }

    private fun toTask(entity: DownloadEntity): DownloadTask = DownloadTask(
        taskId = entity.taskId,
        folderId = entity.folderId,
        folderName = entity.folderName,
        status = entity.status,
        totalFiles = entity.totalFiles,
        completedFiles = entity.completedFiles,
        failedFiles = entity.failedFiles,
        downloadedBytes = entity.downloadedBytes,
        totalBytes = entity.totalBytes,
        progress = if (entity.totalBytes > 0) {
            // Ratio from 0 to 1, for example 250 of 1000 bytes gives 0.25; a zero total gives 0.0
            // instead of dividing by zero.
            entity.downloadedBytes.toDouble() / entity.totalBytes.toDouble()
        } else 0.0,
        speed = calculateSpeed(entity.taskId),
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
        error = if (entity.errorCode != null) DownloadError(
            errorCode = entity.errorCode,
            errorMessage = entity.errorMessage ?: ""
        ) else null,
        publicBasePath = (try { (DownloadOptions.fromJson(entity.optionsJson)).publicBasePath } catch (_: Exception) { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), entity.downloadBasePath).absolutePath })!!
    )

    private fun toTask(entity: FileDownloadEntity): FileDownloadTask = FileDownloadTask(
        fileTaskId = entity.fileTaskId,
        taskId = entity.taskId,
        fileId = entity.fileId,
        fileName = entity.fileName,
        filePath = entity.filePath,
        localPath = resolveLocalPath(entity.localPath),
        fileSize = entity.fileSize,
        status = entity.status,
        downloadedBytes = entity.downloadedBytes,
        progress = if (entity.fileSize > 0) {
            entity.downloadedBytes.toDouble() / entity.fileSize.toDouble()
        } else 0.0,
        retryCount = entity.retryCount,
        error = if (entity.errorCode != null) DownloadError(
            errorCode = entity.errorCode,
            errorMessage = entity.errorMessage ?: ""
        ) else null
    )

    fun destroy() {
        // The scope is cancelled first, then tracked calls and engines are shut down before their
        // maps are cleared.
        managerScope.cancel()
        activeJobs.clear()
        activeOkHttpCalls.values.forEach { it.cancel() }
        activeOkHttpCalls.clear()
        systemEngines.values.forEach { it.destroy() }
        systemEngines.clear()
        taskEngineType.clear()
    }
}
