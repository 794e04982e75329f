package com.telrerio.uploaddownload.download

/**
 * 下载进度持久化与广播。
 */
private class DownloadManagerProgressJob(
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val downloaded: Long,
    private val taskId: String
) {
    suspend fun run() {
        // Bytes are saved before emitting, so listeners never see progress ahead of the database.
        manager.database.fileDao().updateDownloadedBytes(fileTaskId, downloaded)
        manager.updateAndEmitProgress(taskId, fileTaskId, downloaded)
    }
}
