/*
 * Stores a file's downloaded byte count in its database row, then passes the same count to
 * updateAndEmitProgress for the parent task.
 */
package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.FileDownloadEntity

/**
 * Update progress in database and emit it.
 */
internal suspend fun DownloadManager.updateFileProgress(file: FileDownloadEntity, downloaded: Long, taskId: String) {
    database.fileDao().updateDownloadedBytes(file.fileTaskId, downloaded)
    updateAndEmitProgress(taskId, file.fileTaskId, downloaded)
}
