package com.telrerio.uploaddownload.download

import android.app.DownloadManager as AndroidDownloadManager
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import java.io.File
import kotlin.math.max

class DownloadManager(
    val database: DownloadDatabase
) {

    /**
     * Matches each active system download record against the download engine and brings the
     * database in line with what the engine reports.
     */
    private suspend fun restoreSystemDownloads(
        taskId: String,
        systemDownloadEngine: SystemDownloadEngine,
        options: DownloadOptions
    ) {
        val records = database.fileDao().getActiveSystemDownloads(taskId)
        if (records.isEmpty()) return

        for (record in records) {
            // Records without a system download id cannot be queried, so they are left untouched.
            val systemDownloadId = record.downloadId ?: continue
            val info = systemDownloadEngine.queryDownload(systemDownloadId)
            if (info == null) {
                // The engine no longer knows this download: keep it if the file is complete, otherwise requeue it
                val resolvedPath = resolveLocalPath(record.localPath)
                val systemFile = resolvedPath?.let { File(it) }
                // The file counts as complete when no expected size is recorded (zero or less) or
                // the file on disk is at least that size.
                if (systemFile != null && systemFile.exists() &&
                    (record.fileSize <= 0L || systemFile.length() >= record.fileSize)
                ) {
                    // Stores the larger of the two sizes, e.g. fileSize 0 with a 4096-byte file
                    // records 4096.
                    val completedSize = max(record.fileSize, systemFile.length())
                    database.fileDao().updateDownloadedBytes(record.fileTaskId, completedSize)
                    database.fileDao().updateStatus(record.fileTaskId, "completed")
                    database.downloadDao().incrementCompletedFiles(taskId)
                    emitFileStatus(taskId, record.fileTaskId, "completed")
                } else {
                    database.fileDao().updateStatus(record.fileTaskId, "pending")
                    // Clearing the id detaches the record from the system download the engine no
                    // longer reports.
                    database.fileDao().updateDownloadId(record.fileTaskId, null)
                }
                continue
            }

            // Any status not listed below leaves the record unchanged.
            when (info.status) {
                AndroidDownloadManager.STATUS_SUCCESSFUL -> {
                    // Falls back to the stored path when the engine reports no local URI.
                    val localUri = info.localUri ?: record.localPath
                    val resolvedPath = resolveLocalPath(localUri)
                    if (!resolvedPath.isNullOrEmpty()) {
                        database.fileDao().updateLocalPath(record.fileTaskId, resolvedPath)
                    }
                    // The expected size wins when known; otherwise the engine's byte count is
                    // used.
                    val completedSize = if (record.fileSize > 0L) record.fileSize else info.downloadedBytes
                    database.fileDao().updateDownloadedBytes(record.fileTaskId, completedSize)
                    database.fileDao().updateStatus(record.fileTaskId, "completed")
                    database.downloadDao().incrementCompletedFiles(taskId)
                    emitFileStatus(taskId, record.fileTaskId, "completed")
                }

                AndroidDownloadManager.STATUS_FAILED -> {
                    // An existing target file is treated as a finished download; stored bytes and
                    // path stay as they were.
                    if (info.reason == AndroidDownloadManager.ERROR_FILE_ALREADY_EXISTS) {
                        database.fileDao().updateStatus(record.fileTaskId, "completed")
                        database.downloadDao().incrementCompletedFiles(taskId)
                        emitFileStatus(taskId, record.fileTaskId, "completed")
                    } else {
                        val reason = systemDownloadErrorMessage(info.reason)
                        database.fileDao().updateStatusWithError(
                            record.fileTaskId,
                            "failed",
                            "DOWNLOAD_FAILED",
                            reason,
                            options.maxRetries
                        )
                        database.downloadDao().incrementFailedFiles(taskId)
                        emitFileStatus(
                            taskId,
                            record.fileTaskId,
                            "failed",
                            DownloadError("DOWNLOAD_FAILED", reason)
                        )
                    }
                }

                AndroidDownloadManager.STATUS_RUNNING,
                AndroidDownloadManager.STATUS_PENDING,
                AndroidDownloadManager.STATUS_PAUSED -> {
                    // Progress only moves forward; a lower reported count never overwrites stored
                    // bytes.
                    if (info.downloadedBytes > record.downloadedBytes) {
                        database.fileDao().updateDownloadedBytes(record.fileTaskId, info.downloadedBytes)
                    }
                    // Missing sign or URL is passed as an empty string.
                    systemDownloadEngine.attachDownload(
                        SystemDownloadInfo(
                            downloadId = systemDownloadId,
                            fileTaskId = record.fileTaskId,
                            sign = record.downloadSign ?: "",
                            downloadUrl = record.downloadUrl ?: "",
                            localPath = record.localPath,
                            totalBytes = info.totalBytes,
                            downloadedBytes = info.downloadedBytes,
                            status = info.status,
                            reason = info.reason
                        )
                    )
                }
            }
        }
        // Emitted once after all records, and never when there were no records.
        emitProgress(taskId)
    }

}
