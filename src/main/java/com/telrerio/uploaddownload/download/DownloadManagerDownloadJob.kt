package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.FileDownloadEntity

/**
 * 单文件下载：暂停中时跳过执行。
 */
private class DownloadManagerDownloadJob(
    private val manager: DownloadManager,
    private val taskId: String,
    private val file: FileDownloadEntity
) {
    suspend fun run() {
        // Checked when the job runs rather than when it was queued, so a pause in between skips
        // the file.
        if (!manager.isPaused(taskId)) {
            manager.downloadFile(taskId, file)
        }
    }
}
