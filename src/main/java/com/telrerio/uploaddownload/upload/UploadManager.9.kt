package com.telrerio.uploaddownload.upload

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

class UploadManager {

    companion object {
        private const val TAG = "UploadManager"
    }

    internal val db = UploadDatabase.getInstance(appContext)

    internal val cancellationReasons = ConcurrentHashMap<String, String>()
    private val lastProgressEmit = ConcurrentHashMap<String, Long>()

    private fun resolveRemotePathForServerName(
        remotePath: String,
        oldFileName: String,
        newFileName: String
    ): String {
        if (remotePath.isBlank() || remotePath == oldFileName) return newFileName
        val slashFile = "/$oldFileName"
        val backslashFile = "\\$oldFileName"
        // Only a trailing name after a separator is replaced, so "a/b/old.txt" becomes
        // "a/b/new.txt" but "a/xold.txt" is returned unchanged.
        if (remotePath.endsWith(slashFile) || remotePath.endsWith(backslashFile)) {
            return remotePath.dropLast(oldFileName.length) + newFileName
        }
        return remotePath
    }

    internal suspend fun onProgress(file: UploadFileRoom, uploaded: Long, options: UploadOptions, batchId: String) {
        val reason = cancellationReasons[file.taskId]
        // Once a cancellation reason is recorded, late progress callbacks are dropped so they
        // cannot overwrite the new status.
        if (reason != null) return

        val room = db.fileDao().getById(file.taskId) ?: return
        if (room.status != "uploading") return

        // Keeps stored progress between what is already saved and the file size, so it never moves
        // backwards or overshoots. With 300 saved of 1000, a report of 200 stores 300 and a report
        // of 1200 stores 1000.
        val safeUploaded = uploaded.coerceAtLeast(room.uploadedBytes).coerceAtMost(room.fileSize)
        val progress = if (file.fileSize > 0) uploaded * 100 / file.fileSize else 0L
        Log.d(TAG, "onProgress: file=${file.fileName}, uploaded=$uploaded, fileSize=${file.fileSize}, progress=$progress%")
        db.fileDao().updateProgress(file.taskId, "uploading", safeUploaded, safeUploaded, room.retryCount)

        // Batch progress events are throttled to one every 500 ms per batch
        val now = System.currentTimeMillis()
        // The first event for a batch always emits because the default is 0.
        val lastEmit = lastProgressEmit[batchId] ?: 0L
        if (now - lastEmit >= 500) {
            emitBatchProgress(batchId)
            lastProgressEmit[batchId] = now
        }
    }

    private suspend fun handleFailure(
        batch: UploadBatchRoom,
        file: UploadFileRoom,
        options: UploadOptions,
        exception: Exception
    ) {
        val reason = cancellationReasons[file.taskId]
        // The reason is used only when the error looks like a cancellation. It is then removed so
        // the next run is not treated as cancelled. Other errors fall through to the retry path
        // and keep the reason.
        if (reason != null && isCancellationLikeError(exception.message)) {
            cancellationReasons.remove(file.taskId)
            when (reason) {
                "paused" -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(file, "paused", null)
                    emitBatchProgress(batch.batchId)
                }
                "pending" -> {
                    db.fileDao().setStatusOnly(file.taskId, "pending")
                    emitFileStatus(file, "pending", null)
                    emitBatchProgress(batch.batchId)
                }
                "canceled" -> {
                    db.fileDao().setStatusOnly(file.taskId, "canceled")
                    emitFileStatus(file, "canceled", null)
                    // The temp file is removed only on cancel. Pause and pending keep it.
                    cleanupTempFile(file.taskId)
                    emitBatchProgress(batch.batchId)
                }
                else -> {
                    emitBatchProgress(batch.batchId)
                }
            }
            return
        }

        val nextRetry = file.retryCount + 1
        val status = parseHttpStatus(exception.message)

        val errorCode = when {
            status != null -> "HTTP_$status"
            exception is UploadApiException -> exception.errorCode.toString()
            else -> "UPLOAD_ERROR"
        }

        val errorMessage = exception.message ?: "Unknown error"

        // API errors and 4xx statuses are final. 5xx, unparsed statuses and other exceptions are
        // retried.
        val isRetryable = when {
            exception is UploadApiException -> false
            status != null && status in 400..499 -> false
            else -> true
        }

        emitLog(
            level = "debug",
            action = "handleFailure",
            message = "PUT upload failed",
            data = mapOf(
                "taskId" to file.taskId,
                "fileName" to file.fileName,
                "fileSize" to file.fileSize,
                "uploadedBytes" to file.uploadedBytes,
                "retryCount" to file.retryCount,
                "errorCode" to errorCode,
                "errorMessage" to errorMessage,
                "exceptionClass" to exception.javaClass.simpleName,
                "stackTrace" to exception.stackTraceToString().take(500)
            )
        )

        // With maxRetries 3, the first three failures retry and the fourth is permanent. With
        // maxRetries 0, a failure is never retried.
        if (isRetryable && nextRetry <= options.maxRetries) {
            emitLog(
                level = "warn",
                action = "handleFailure",
                message = "Upload failed, will retry",
                data = mapOf(
                    "taskId" to file.taskId,
                    "fileName" to file.fileName,
                    "retryCount" to nextRetry,
                    "maxRetries" to options.maxRetries,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            db.fileDao().updateStatus(file.taskId, "pending", null, null, nextRetry)
            // Linear backoff: a retryDelayMs of 2000 on the third retry waits 6000 ms.
            delay(options.retryDelayMs * nextRetry)
        } else {
            emitLog(
                level = "error",
                action = "handleFailure",
                message = "Upload failed permanently",
                data = mapOf(
                    "taskId" to file.taskId,
                    "fileName" to file.fileName,
                    "retryCount" to nextRetry,
                    "errorCode" to errorCode,
                    "errorMessage" to errorMessage
                )
            )
            db.fileDao().updateStatus(file.taskId, "failed", errorCode, errorMessage, nextRetry)
            emitFileStatus(file, "failed", UploadError(errorCode, errorMessage))
            emitBatchProgress(batch.batchId)
            cleanupTempFile(file.taskId)
        }
    }

    private fun isCancellationLikeError(message: String?): Boolean {
        val normalized = message?.trim()?.lowercase() ?: return false
        return normalized.contains("canceled") ||
            normalized.contains("cancelled") ||
            normalized.contains("upload cancelled") ||
            normalized.contains("stream closed") ||
            normalized.contains("socket closed")
    }

    /**
     * Only a message that is exactly "HTTP_" plus digits parses. "HTTP_503 Service Unavailable"
     * gives null.
     */
    private fun parseHttpStatus(message: String?): Int? {
        if (message == null) return null
        if (!message.startsWith("HTTP_")) return null
        return message.removePrefix("HTTP_").toIntOrNull()
    }
}
