package com.telrerio.uploaddownload.download

import android.content.Context
import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

class DownloadManager(private val context: Context) {
    companion object {
        private const val TAG = "DownloadManager"
    }

    private val database = DownloadDatabase.getInstance(context)
    private val apiClient = ApiClient()
    private val fileExporter = FileExporter(context)

    /**
     * SupervisorJob keeps one failing child, such as a progress update, from canceling the others.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Active pause flags
    private val isPaused = ConcurrentHashMap<String, Boolean>()
    // OkHttp calls for cancellation
    private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()

    // ==================== Core Download Implementation ====================

    /**
     * Download a single file using its download_sign, retrying on failure.
     */
    private suspend fun downloadFile(taskId: String, fileEntity: FileDownloadEntity) {
        // A task row that no longer exists ends the download silently.
        val entity = database.downloadDao().getById(taskId) ?: return
        val apiConfig = DownloadApiConfig.fromJson(entity.apiConfigJson)
        val options = DownloadOptions.fromJson(entity.optionsJson)

        // Step a: Get download_sign
        val downloadSign = fileEntity.downloadSign
            ?: throw IOException("Missing download_sign for file ${fileEntity.fileId}")

        // Determine target paths
        val tempPath = options.buildTempPath(context, entity.folderName, fileEntity.filePath, fileEntity.fileName)
        val exportRelativePath = options.buildRelativePath(entity.folderName, fileEntity.filePath, fileEntity.fileName)

        // Update temp path in DB
        database.fileDao().updateTempPath(fileEntity.fileTaskId, tempPath)

        var retryCount = 0

        // Runs at most maxRetries + 1 attempts, e.g. 4 for maxRetries = 3. Pausing or coroutine
        // cancellation ends the loop without marking the file failed.
        while (retryCount <= options.maxRetries && coroutineContext.isActive && !isPaused(taskId)) {
            try {
                // Determine existing resume bytes
                val tempFile = File(tempPath)
                val resumeBytes = if (tempFile.exists()) {
                    val tempBytes = tempFile.length()
                    // Never resume past the expected file size
                    if (tempBytes > 0 && fileEntity.fileSize > 0) {
                        // Clamps the resume offset to the expected size, e.g. a 1200-byte temp
                        // file for a 1000-byte file resumes from 1000.
                        minOf(tempBytes, fileEntity.fileSize)
                    } else {
                        // A file size of 0 means the size is unknown, so the temp file's full
                        // length is used as the offset.
                        tempBytes
                    }
                } else {
                    0L
                }

                // Resync DB if needed
                if (resumeBytes != fileEntity.downloadedBytes) {
                    // Keeps the stored byte count matching what is actually on disk before
                    // resuming.
                    database.fileDao().updateDownloadedBytes(fileEntity.fileTaskId, resumeBytes)
                }

                // Step b: Get download URL
                database.fileDao().updateStatus(fileEntity.fileTaskId, "preparing")
                emitFileStatus(taskId, fileEntity.fileTaskId, "preparing")
                val downloadUrl = apiClient.fetchDownloadUrl(apiConfig, downloadSign)

                // Step c: Download file to temp location
                database.fileDao().updateStatus(fileEntity.fileTaskId, "downloading")

                val headers = apiConfig.commonHeaders
                try {
                    apiClient.downloadFile(
                        downloadUrl = downloadUrl,
                        headers = headers,
                        tempPath = tempPath,
                        resumeFrom = resumeBytes,
                        onProgress = { bytesRead, totalBytes ->
                            managerScope.launch {
                                // Each progress update runs in its own unawaited coroutine, so
                                // updates can land out of order or after the file completes.
                                updateFileProgress(taskId, fileEntity, bytesRead)
                            }
                        },
                        onCall = { call -> activeOkHttpCalls[fileEntity.fileTaskId] = call },
                    )
                } finally {
                    // Removed in finally so a finished or failed call is never left registered for
                    // cancellation.
                    activeOkHttpCalls.remove(fileEntity.fileTaskId)
                }

                // Step e: Export to public directory
                Log.d(TAG, "Download complete, exporting to public directory: $exportRelativePath")
                // An export failure falls into the generic retry path with the temp file still
                // present, since deletion happens only after the export is recorded.
                val publicUri = fileExporter.exportToDownloads(tempPath, exportRelativePath)

                // Update DB: record export, mark complete
                database.fileDao().updateExportStatus(fileEntity.fileTaskId, publicUri, true)

                // Delete source temp file
                fileExporter.deleteSourceFile(tempPath)

                // Update completed
                database.fileDao().updateStatus(fileEntity.fileTaskId, "completed")
                // Reached at most once per file because the method returns right after.
                database.downloadDao().incrementCompletedFiles(taskId)
                emitFileStatus(taskId, fileEntity.fileTaskId, "completed")
                Log.d(TAG, "File exported successfully: $publicUri")

                return // Success

            } catch (e: UrlExpiredException) {
                // A pause surfaces here as an exception; returning leaves the status unchanged and
                // uses no retry.
                if (isPaused(taskId)) return

                Log.d(TAG, "Download URL expired for file ${fileEntity.fileId} (${e.responseCode}), refreshing...")

                // Retry the full cycle with a fresh download URL
                retryCount++
                if (retryCount <= options.maxRetries) {
                    delay(options.retryDelayMs)
                    continue
                } else {
                    database.fileDao().updateStatusWithError(
                        fileEntity.fileTaskId, "failed",
                        "URL_EXPIRED", e.message, retryCount
                    )
                    database.downloadDao().incrementFailedFiles(taskId)
                    emitFileStatus(taskId, fileEntity.fileTaskId, "failed",
                        DownloadError("URL_EXPIRED", e.message ?: "URL expired"))
                    return
                }

            } catch (e: Exception) {
                if (isPaused(taskId)) return

                // A canceled task is not retried
                val currentTask = database.downloadDao().getById(taskId)
                // Canceled tasks exit without the failed counter or a failed status.
                if (currentTask?.status == "canceled") return

                emitLog("debug", "downloadFile", "Download failed",
                    mapOf("taskId" to taskId, "fileTaskId" to fileEntity.fileTaskId,
                        "fileName" to fileEntity.fileName, "fileSize" to fileEntity.fileSize,
                        "retryCount" to retryCount, "errorCode" to "DOWNLOAD_ERROR",
                        "errorMessage" to (e.message ?: "Unknown error"),
                        "exceptionClass" to e::class.java.simpleName, "stackTrace" to e.stackTraceToString().take(500)))

                retryCount++

                if (retryCount > options.maxRetries) {
                    // Max retries exceeded
                    database.fileDao().updateStatusWithError(
                        fileEntity.fileTaskId, "failed",
                        "DOWNLOAD_ERROR", e.message, retryCount
                    )
                    database.downloadDao().incrementFailedFiles(taskId)
                    emitFileStatus(taskId, fileEntity.fileTaskId, "failed",
                        DownloadError("DOWNLOAD_ERROR", e.message ?: "Unknown error"))
                    return
                }

                // Linear backoff, e.g. with retryDelayMs = 2000 the waits are 2000, 4000 and 6000
                // ms. Expired URLs instead wait a fixed delay.
                delay(options.retryDelayMs * retryCount)
            }
        }
    }
}
