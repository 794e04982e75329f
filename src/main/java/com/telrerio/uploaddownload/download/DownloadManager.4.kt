package com.telrerio.uploaddownload.download

import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import com.telrerio.uploaddownload.download.db.DownloadEntity
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class DownloadManager private constructor(
    internal val database: DownloadDatabase,
    private val apiClient: ApiClient
) {
    companion object {
        private const val TAG = "DownloadManager"
    }

    // System download engines mapped by taskId
    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()

    private val isPaused = ConcurrentHashMap<String, Boolean>()

    /**
     * Returns only files whose URL and local path were resolved. Failures are recorded and emitted
     * instead of thrown.
     */
    private suspend fun prepareFilesForDownload(
        files: List<FileDownloadEntity>,
        folder: DownloadEntity,
        apiConfig: DownloadApiConfig,
        folderTaskId: String,
        markPreparing: Boolean = true
    ): List<FileDownloadEntity> {
        val options = DownloadOptions.fromJson(folder.optionsJson)
        if (files.isEmpty()) return emptyList()
        if (isPaused(folderTaskId)) return emptyList()

        if (markPreparing) {
            files.forEach { file ->
                database.fileDao().updateStatus(file.fileTaskId, "preparing")
                emitFileStatus(folderTaskId, file.fileTaskId, "preparing")
            }
        }

        val preparedFiles = mutableListOf<FileDownloadEntity>()
        files.forEach { file ->
            // Skip the remaining files while the task is paused
            if (isPaused(folderTaskId)) return@forEach
            try {
                // A missing sign falls into the catch below, so the file is marked failed as
                // URL_FETCH_ERROR.
                val downloadSign = file.downloadSign
                    ?: throw IOException("Missing download_sign for file ${file.fileId}")
                val downloadUrl = apiClient.fetchDownloadUrl(apiConfig, downloadSign)
                val localPath = options.buildRelativePath(
                    folder.folderName,
                    file.filePath,
                    file.fileName
                )
                database.fileDao().updateLocalPath(file.fileTaskId, localPath)
                preparedFiles += file.copy(downloadUrl = downloadUrl, localPath = localPath)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to prepare file ${file.fileId}: ${e.message}")
                database.fileDao().updateStatusWithError(
                    file.fileTaskId, "failed",
                    "URL_FETCH_ERROR", e.message, 1
                )
                // Grows once per file that fails here.
                database.downloadDao().incrementFailedFiles(folderTaskId)
                emitFileStatus(folderTaskId, file.fileTaskId, "failed",
                    DownloadError("URL_FETCH_ERROR", e.message ?: "Failed to get download URL"))
            }
        }

        return preparedFiles
    }

    private suspend fun checkSystemDownloadCompletion(taskId: String) {
        val stats = database.fileDao().getStats(taskId)
        val engine = systemEngines[taskId]
        val totalFiles = database.fileDao().countAll(taskId)
        val activeFiles = database.fileDao().countNotCanceled(taskId)

        // Checked before completion because a task whose files are all canceled also has no
        // pending or downloading files and would otherwise be marked completed. totalFiles > 0
        // keeps an empty task out of this branch.
        if (totalFiles > 0 && activeFiles == 0) {
            database.downloadDao().updateStatus(taskId, "canceled")
            emitStatusChanged(taskId, "canceled")
            engine?.destroy()
            systemEngines.remove(taskId)
            Log.d(TAG, "Task $taskId canceled (all files canceled)")
            stopForegroundIfIdle()
            return
        }

        if (stats.pendingFiles == 0 && stats.downloadingFiles == 0) {
            // A task with no registered engine counts as having zero active jobs.
            val activeJobs = engine?.activeCount ?: 0
            if (activeJobs == 0) {
                database.downloadDao().updateStatus(taskId, "completed")
                emitStatusChanged(taskId, "completed")
                engine?.destroy()
                systemEngines.remove(taskId)
                Log.d(TAG, "Task $taskId completed")
                stopForegroundIfIdle()
            }
        }
    }
}
