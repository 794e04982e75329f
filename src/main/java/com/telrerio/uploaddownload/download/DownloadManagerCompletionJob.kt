package com.telrerio.uploaddownload.download

/**
 * 下载完成结果持久化与广播。
 */
private class DownloadManagerCompletionJob(
    private val success: Boolean,
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val localPath: String,
    private val taskId: String,
    private val error: DownloadError?,
    private val options: DownloadOptions
) {
    suspend fun run() {
        if (success) {
            manager.database.fileDao().updateStatus(fileTaskId, "completed")
            val resolvedLocalPath = manager.resolveLocalPath(localPath)
            // A null or empty resolved path leaves the stored local path unchanged.
            if (!resolvedLocalPath.isNullOrEmpty()) {
                manager.database.fileDao().updateLocalPath(fileTaskId, resolvedLocalPath)
            }
            manager.database.downloadDao().incrementCompletedFiles(taskId)
            manager.emitFileStatus(taskId, fileTaskId, "completed")
        } else {
            // A failure with no error is recorded as DOWNLOAD_FAILED with a generic message.
            val err = error ?: DownloadError("DOWNLOAD_FAILED", "Unknown error")
            manager.database.fileDao().updateStatusWithError(
                fileTaskId, "failed", err.code, err.message,
                maxRetries = options.maxRetries
            )
            manager.database.downloadDao().incrementFailedFiles(taskId)
            manager.emitFileStatus(taskId, fileTaskId, "failed", err)
        }
        // Runs on both branches, so aggregate progress reflects the updated completed or failed
        // count.
        manager.emitProgress(taskId)
    }
}
