package com.telrerio.uploaddownload.upload

internal suspend fun UploadManager.restartUploadingFiles(batchId: String?) {
    if (batchId == null) {
        // The batch ids are read before the reset, while those files still show as uploading.
        val affectedBatchIds = db.fileDao().getBatchIdsWithUploadingFiles()
        // Iterating a snapshot lets the map be cleared or changed safely. The reason is recorded
        // before each cancel.
        activeUploads.toMap().forEach { (taskId, job) ->
            cancellationReasons[taskId] = "pending"
            job.cancel()
        }
        activeUploads.clear()
        db.fileDao().resetAllUploadingFiles()
        affectedBatchIds.forEach { batchId ->
            emitBatchProgress(batchId)
            startScheduler(batchId)
        }
        return
    }

    // This takes every file in the batch, not only those uploading.
    val activeFileIds = db.fileDao().getByBatchId(batchId).map { it.taskId }.toSet()
    activeUploads.toMap().forEach { (taskId, job) ->
        if (taskId in activeFileIds) {
            cancellationReasons[taskId] = "pending"
            job.cancel()
            activeUploads.remove(taskId)
        }
    }

    db.fileDao().resetUploadingFilesByBatch(batchId)
    emitBatchProgress(batchId)
    startScheduler(batchId)
}
