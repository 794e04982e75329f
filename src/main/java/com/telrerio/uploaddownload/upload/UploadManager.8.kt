package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This file shows part of the UploadManager class. This part holds the single-file upload flow:
// source preparation, size and URI reconciliation, checksum, server record creation, offset
// handling, engine transfer, and the failure and cancellation paths. Members used here but
// declared in other parts of the class:
//   private fun resolveRemotePathForServerName(remotePath: String, oldFileName: String, newFileName: String): String
//   private suspend fun handleFailure(batch: UploadBatchRoom, file: UploadFileRoom, options: UploadOptions, exception: Exception)
//   fun emitBatchProgress(batchId: String)
//   private fun emitFileStatus(file: UploadFileRoom, status: String, error: UploadError?)
//   fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>)
//   private fun buildUploadSessionHash(checksum: String?, file: UploadFileRoom): String
//   private fun buildUploadHeaders(apiConfig: UploadApiConfig): Map<String, String>
//   private fun prepareSource(file: UploadFileRoom, options: UploadOptions): PreparedSource
//   private fun prepareSource(file: UploadFileRoom, options: UploadOptions, forceCache: Boolean): PreparedSource
//   private fun cleanupTempFile(taskId: String)
//   private class PreparedSource
class UploadManager(
    private val context: Context,
    private val db: UploadDatabase,
    private val apiClient: UploadApiClient,
    private val engine: UploadEngine,
    private val managerScope: CoroutineScope
) {
    /**
     * Maps taskId to the requested stop reason ("paused", "pending", "canceled"). The catch at the
     * bottom reads it to pick the status that gets stored.
     */
    private val cancellationReasons = ConcurrentHashMap<String, String>()
    /**
     * Limits each task to one forced cache copy. putIfAbsent makes the check and the set a single
     * atomic step. The entry is cleared only after a successful upload.
     */
    private val cacheFallbackAttempted = ConcurrentHashMap<String, Boolean>()

    private suspend fun uploadSingleFile(
        batch: UploadBatchRoom,
        file: UploadFileRoom,
        apiConfig: UploadApiConfig,
        options: UploadOptions
    ) {
        // Captured before any reconciliation. It is only compared against the server offset for
        // logging.
        val uploadedBytes = file.uploadedBytes
        var currentFile = file
        val currentStatus = db.fileDao().getById(file.taskId)
        val pendingReason = cancellationReasons[file.taskId]
        // A task that was deleted, paused or canceled, or that has a recorded cancellation reason,
        // is not started. The throw happens before the try, so the status handling below does not
        // run and the reason stays in the map.
        if (currentStatus == null || currentStatus.status == "paused" || currentStatus.status == "canceled" || pendingReason != null) {
            val reason = pendingReason ?: currentStatus?.status ?: "missing"
            throw CancellationException("Upload skipped before start: $reason")
        }
        db.fileDao().updateStatus(file.taskId, "uploading", null, null, file.retryCount)
        emitFileStatus(file, "uploading", null)

        emitLog(
            "info",
            "uploadSingleFile",
            "Starting file upload",
            mapOf(
                "taskId" to file.taskId,
                "batchId" to file.batchId,
                "fileName" to file.fileName,
                "fileSize" to file.fileSize,
                "uri" to file.uri
            )
        )

        try {
            val preparedSource = prepareSource(file, options)

            // Reconciles the recorded size with the actual source and moves the batch total by the
            // difference. For example, 5000 recorded and 4800 read gives delta -200.
            if (preparedSource.fileSize != file.fileSize) {
                val delta = preparedSource.fileSize - file.fileSize
                db.fileDao().updateFileSize(file.taskId, preparedSource.fileSize)
                if (delta != 0L) {
                    db.batchDao().adjustTotalBytes(batch.batchId, delta)
                }
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "File size adjusted from source",
                    mapOf(
                        "taskId" to file.taskId,
                        "oldSize" to file.fileSize,
                        "newSize" to preparedSource.fileSize,
                        "delta" to delta
                    )
                )
                // From here on, currentFile holds the reconciled values. The parameter file keeps
                // the originals and is still used for taskId, retryCount and size deltas.
                currentFile = currentFile.copy(fileSize = preparedSource.fileSize)
            }
            if (preparedSource.sourceUri != file.uri) {
                db.fileDao().updateUri(file.taskId, preparedSource.sourceUri)
                currentFile = currentFile.copy(uri = preparedSource.sourceUri)
            }

            emitLog(
                "debug",
                "uploadSingleFile",
                "Resolved upload source",
                mapOf(
                    "taskId" to file.taskId,
                    "sourceUri" to currentFile.uri,
                    "fileSize" to currentFile.fileSize
                )
            )

            emitLog(
                "debug",
                "uploadSingleFile",
                "Starting checksum calculation",
                mapOf("taskId" to file.taskId, "uri" to currentFile.uri)
            )
            val checksumResult = ChecksumCalculator.calculateChecksum(context, currentFile.uri, currentFile.fileSize)
            val checksum = checksumResult.checksum
            // The session hash is built even when checksum is null. It identifies the upload both
            // in the offset query and in the request.
            val sessionHash = buildUploadSessionHash(checksum, currentFile)

            emitLog(
                "debug",
                "uploadSingleFile",
                "Checksum calculation result",
                mapOf(
                    "taskId" to file.taskId,
                    "checksum" to checksum,
                    "checksumNull" to (checksum == null),
                    "checksumError" to checksumResult.error
                )
            )

            // A checksum error does not stop the upload. The checksum value is passed on as it is.
            if (checksumResult.error != null) {
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "Checksum calculation failed, using 'none'",
                    mapOf("taskId" to file.taskId, "error" to checksumResult.error)
                )
            }

            emitLog(
                "debug",
                "uploadSingleFile",
                "Creating upload record",
                mapOf("taskId" to file.taskId, "url" to apiConfig.createFileApi.url)
            )
            val createResult = apiClient.createUploadRecord(
                apiConfig,
                batch.folderId,
                currentFile,
                checksum
            )

            // A blank or whitespace-only server name counts as no rename.
            val normalizedServerName = createResult.fileName
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
            if (normalizedServerName != null && normalizedServerName != currentFile.fileName) {
                val oldRemotePath = currentFile.remotePath
                // The remote path is rewritten so the request below uses the name the server
                // assigned.
                val newRemotePath = resolveRemotePathForServerName(
                    remotePath = oldRemotePath,
                    oldFileName = currentFile.fileName,
                    newFileName = normalizedServerName
                )
                db.fileDao().updateFileNameAndPath(
                    currentFile.taskId,
                    normalizedServerName,
                    newRemotePath
                )
                currentFile = currentFile.copy(
                    fileName = normalizedServerName,
                    remotePath = newRemotePath
                )
                emitLog(
                    "info",
                    "uploadSingleFile",
                    "Server renamed file during upload init",
                    mapOf(
                        "taskId" to currentFile.taskId,
                        "oldName" to file.fileName,
                        "newName" to normalizedServerName,
                        "remotePath" to newRemotePath
                    )
                )
            }

            // The server already holds the content, so the task is completed at full size without
            // any transfer.
            if (createResult.isInstantUpload) {
                emitLog(
                    "info",
                    "uploadSingleFile",
                    "Instant upload (秒传) detected",
                    mapOf("taskId" to file.taskId, "fileName" to file.fileName)
                )
                db.fileDao().updateProgress(file.taskId, "completed", currentFile.fileSize, currentFile.fileSize, file.retryCount)
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                return
            }

            // Without an instant upload, an upload URL is required. The IOException goes to the
            // general failure path.
            val uploadUrl = createResult.uploadUrl ?: throw IOException("uploadUrl missing and not instant upload")
            val offset = apiClient.fetchServerOffset(uploadUrl, sessionHash)
            // The only valid offsets are 0..fileSize. Anything outside that range fails the task
            // directly, without going through handleFailure.
            if (offset < 0 || offset > currentFile.fileSize) {
                db.fileDao().updateStatus(
                    file.taskId,
                    "failed",
                    "OFFSET_MISMATCH",
                    "Server offset $offset, fileSize ${currentFile.fileSize}",
                    file.retryCount
                )
                emitFileStatus(currentFile, "failed", UploadError("OFFSET_MISMATCH", "Offset mismatch"))
                emitBatchProgress(batch.batchId)
                return
            }
            // After the range check above, this only matches offset == fileSize.
            if (offset >= currentFile.fileSize) {
                emitLog(
                    "info",
                    "uploadComplete",
                    "File already uploaded on server",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "fileSize" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(file.taskId, "completed", currentFile.fileSize, currentFile.fileSize, file.retryCount)
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                cleanupTempFile(file.taskId)
                return
            }
            // The server offset always wins. The local count is only reported.
            if (offset != uploadedBytes) {
                emitLog(
                    "warn",
                    "uploadSingleFile",
                    "Server offset differs from local, using server offset",
                    mapOf(
                        "taskId" to file.taskId,
                        "serverOffset" to offset,
                        "localOffset" to uploadedBytes
                    )
                )
            }
            // Remaining bytes from the server offset, capped at 128 MiB
            val chunkSize = minOf(134217728L, maxOf(0L, currentFile.fileSize - offset))
            // Progress is reset to the server offset before the transfer, so a local count that
            // ran ahead of the server is pulled back.
            db.fileDao().updateProgress(
                file.taskId,
                "uploading",
                offset,
                offset,
                file.retryCount
            )

            val headers = buildUploadHeaders(apiConfig)
            // chunkSize example: a 300 MiB file resumed at 100 MiB leaves 200 MiB, which is sent
            // as 128 MiB.
            val request = UploadRequest(
                taskId = currentFile.taskId,
                uri = currentFile.uri,
                fileName = currentFile.fileName,
                remotePath = currentFile.remotePath,
                fileSize = currentFile.fileSize,
                mimeType = currentFile.mimeType,
                uploadUrl = uploadUrl,
                checksum = sessionHash,
                offset = offset,
                chunkSize = chunkSize,
                headers = headers
            )
            // Each progress report is written in its own coroutine on managerScope, so the engine
            // is not held up by database writes.
            val result = engine.upload(request) { uploaded: Long ->
                managerScope.launch {
                    db.fileDao().updateProgress(
                        currentFile.taskId,
                        "uploading",
                        uploaded,
                        uploaded,
                        currentFile.retryCount
                    )
                    emitBatchProgress(batch.batchId)
                }
            }
            // Partial is checked before success. The task goes back to "pending" at the resume
            // point. If the engine reports 0 bytes, the starting offset is kept, so starting at
            // 100 and getting 0 back stores 100.
            if (result.partial) {
                val resumeOffset = if (result.uploadedBytes > 0L) result.uploadedBytes else offset
                emitLog(
                    "info",
                    "uploadPartial",
                    "Server returned partial (503), continue upload",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "uploaded" to resumeOffset,
                        "total" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(file.taskId, "pending", resumeOffset, resumeOffset, file.retryCount)
                emitBatchProgress(batch.batchId)
                return
            }
            // On success the temp copy is removed and the fallback flag cleared, so a later run of
            // this task may use the cache fallback again.
            if (result.success) {
                emitLog(
                    "info",
                    "uploadComplete",
                    "File upload completed",
                    mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "fileSize" to currentFile.fileSize
                    )
                )
                db.fileDao().updateProgress(
                    file.taskId,
                    "completed",
                    currentFile.fileSize,
                    currentFile.fileSize,
                    file.retryCount
                )
                emitFileStatus(currentFile.copy(uploadedBytes = currentFile.fileSize), "completed", null)
                emitBatchProgress(batch.batchId)
                cleanupTempFile(file.taskId)
                cacheFallbackAttempted.remove(file.taskId)
            } else {
                // The cache fallback runs only for content: URIs and only once per task. A second
                // INPUT_STREAM_ERROR for the same task goes straight to handleFailure.
                if (result.error == "INPUT_STREAM_ERROR") {
                    val scheme = Uri.parse(currentFile.uri).scheme?.lowercase()
                    val alreadyAttempted = cacheFallbackAttempted.putIfAbsent(file.taskId, true) != null
                    if (scheme == "content" && !alreadyAttempted) {
                        emitLog(
                            "warn",
                            "uploadSingleFile",
                            "Input stream failed, forcing cache copy for retry",
                            mapOf(
                                "taskId" to file.taskId,
                                "uri" to currentFile.uri
                            )
                        )
                        try {
                            val fallbackSource = prepareSource(file, options, forceCache = true)
                            // The size delta is measured against the original file.fileSize, the
                            // same base used at the first reconciliation. For example, 1000
                            // recorded and 1200 copied gives +200 on the batch total.
                            if (fallbackSource.fileSize != file.fileSize) {
                                val fallbackDelta = fallbackSource.fileSize - file.fileSize
                                db.fileDao().updateFileSize(file.taskId, fallbackSource.fileSize)
                                if (fallbackDelta != 0L) {
                                    db.batchDao().adjustTotalBytes(batch.batchId, fallbackDelta)
                                }
                            }
                            if (fallbackSource.sourceUri != file.uri) {
                                db.fileDao().updateUri(file.taskId, fallbackSource.sourceUri)
                            }
                            val retryFile = currentFile.copy(
                                fileSize = fallbackSource.fileSize,
                                uri = fallbackSource.sourceUri
                            )
                            // The retry goes through the whole flow again with the cached source,
                            // including the pre-start check and a new server record.
                            uploadSingleFile(batch, retryFile, apiConfig, options)
                            return
                        } catch (e: Exception) {
                            emitLog(
                                "error",
                                "uploadSingleFile",
                                "Force cache copy failed",
                                mapOf("taskId" to file.taskId, "message" to e.message)
                            )
                        }
                    }
                }
                // A failed result without an error code is reported as UPLOAD_ERROR.
                val errorCode = result.error ?: "UPLOAD_ERROR"
                handleFailure(batch, currentFile, options, Exception(errorCode))
            }
        } catch (e: CancellationException) {
            val reason = cancellationReasons.remove(file.taskId)
            emitLog(
                "warn",
                "uploadSingleFile",
                "CancellationException caught",
                mapOf(
                    "taskId" to file.taskId,
                    "reason" to reason,
                    "message" to e.message,
                    "stackTrace" to e.stackTraceToString().take(500)
                )
            )
            when (reason) {
                "paused" -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(currentFile, "paused", null)
                }
                "pending" -> {
                    db.fileDao().setStatusOnly(file.taskId, "pending")
                    emitFileStatus(currentFile, "pending", null)
                }
                "canceled" -> {
                    db.fileDao().setStatusOnly(file.taskId, "canceled")
                    emitFileStatus(currentFile, "canceled", null)
                    // Only cancellation removes the temp copy. Paused and pending tasks keep it so
                    // they can resume.
                    cleanupTempFile(file.taskId)
                }
                else -> {
                    db.fileDao().setStatusOnly(file.taskId, "paused")
                    emitFileStatus(currentFile, "paused", null)
                }
            }
            // Rethrown so cancellation keeps propagating to the caller.
            throw e
        } catch (e: Exception) {
            Log.e("UploadManager", "Upload error for ${file.taskId}: ${e.message}", e)
            emitLog(
                "error",
                "uploadSingleFile",
                "Exception caught",
                mapOf(
                    "taskId" to file.taskId,
                    "exceptionClass" to e.javaClass.simpleName,
                    "message" to e.message,
                    "stackTrace" to e.stackTraceToString().take(500)
                )
            )
            // Passes currentFile so the failure is recorded against the reconciled size, URI and
            // name.
            handleFailure(batch, currentFile, options, e)
        }
    }
}
