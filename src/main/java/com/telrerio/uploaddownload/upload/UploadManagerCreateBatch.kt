package com.telrerio.uploaddownload.upload

import java.util.UUID

internal suspend fun UploadManager.createBatch(
    params: CreateUploadBatchParams,
): String {
    // One timestamp is shared by the batch row and every file row, so their createdAt and
    // updatedAt all match.
    val now = System.currentTimeMillis()
    val batchId = UUID.randomUUID().toString()
    // An empty file list gives a total of 0.
    val totalBytes = params.files.sumOf { it.fileSize }

    emitLog(
        level = "info",
        stage = "createBatch",
        message = "Creating upload batch",
        details = mapOf(
            "batchId" to batchId,
            "folderId" to params.folderId,
            "fileCount" to params.files.size,
            "totalBytes" to totalBytes,
        ),
    )

    db.batchDao().insert(
        UploadBatchRoom(
            id = batchId,
            folderId = params.folderId,
            taskName = params.taskName,
            status = "pending",
            totalFiles = params.files.size,
            completedFiles = 0,
            failedFiles = 0,
            uploadedBytes = 0,
            totalBytes = totalBytes,
            apiConfigJson = params.apiConfig.toJson(),
            optionsJson = params.options.toJson(),
            createdAt = now,
            updatedAt = now,
        ),
    )

    // Each file gets its own taskId. A missing remotePath falls back to the bare fileName.
    db.fileDao().insertAll(
        params.files.map { fileParams ->
            UploadFileRoom(
                taskId = UUID.randomUUID().toString(),
                batchId = batchId,
                fileName = fileParams.fileName,
                remotePath = fileParams.remotePath ?: fileParams.fileName,
                fileSize = fileParams.fileSize,
                mimeType = fileParams.mimeType,
                uri = fileParams.uri,
                status = "pending",
                uploadedBytes = 0,
                serverOffset = 0,
                retryCount = 0,
                errorCode = null,
                errorMessage = null,
                createdAt = now,
                updatedAt = now,
            )
        },
    )

    // The batch is marked unpaused before the scheduler starts on it.
    pausedBatches[batchId] = false
    startForegroundIfNeeded(params.options.notification)
    startScheduler(batchId)

    return batchId
}
