package com.telrerio.uploaddownload.upload

internal suspend fun UploadManager.getFilesPaginated(
    params: UploadManager.GetUploadFilesParams,
): UploadManager.GetUploadFilesResult {
    val files = when {
        // An empty status filter counts as no filter, so both null and empty use the unfiltered
        // queries.
        !params.statusFilter.isNullOrEmpty() -> {
            when (params.sortBy) {
                UploadFileTaskSortBy.FILE_PATH -> db.fileDao().getByBatchIdAndStatusSortByFilePath(
                    params.batchId,
                    params.statusFilter,
                    params.offset,
                    params.limit,
                )
                UploadFileTaskSortBy.UPDATED_AT -> db.fileDao().getByBatchIdAndStatusSortByUpdatedAt(
                    params.batchId,
                    params.statusFilter,
                    params.offset,
                    params.limit,
                )
                // STATUS_PRIORITY uses the plain paginated query, not a named sort.
                UploadFileTaskSortBy.STATUS_PRIORITY -> db.fileDao().getByBatchIdAndStatusPaginated(
                    params.batchId,
                    params.statusFilter,
                    params.offset,
                    params.limit,
                )
            }
        }
        else -> {
            when (params.sortBy) {
                UploadFileTaskSortBy.FILE_PATH -> db.fileDao().getByBatchIdSortByFilePath(
                    params.batchId,
                    params.offset,
                    params.limit,
                )
                UploadFileTaskSortBy.UPDATED_AT -> db.fileDao().getByBatchIdSortByUpdatedAt(
                    params.batchId,
                    params.offset,
                    params.limit,
                )
                UploadFileTaskSortBy.STATUS_PRIORITY -> db.fileDao().getByBatchIdPaginated(
                    params.batchId,
                    params.offset,
                    params.limit,
                )
            }
        }
    }

    // lastError is set only when errorCode is non-null. A missing message becomes "".
    val tasks = files.map {
        UploadFileTask(
            taskId = it.taskId,
            batchId = it.batchId,
            fileName = it.fileName,
            remotePath = it.remotePath,
            fileSize = it.fileSize,
            status = it.status,
            uploadedBytes = it.uploadedBytes,
            serverOffset = it.serverOffset,
            retryCount = it.retryCount,
            lastError = it.errorCode?.let { code ->
                UploadError(code = code, message = it.errorMessage ?: "")
            },
        )
    }

    // The count uses the same filter as the page query, so total and hasMore describe the same
    // rows.
    val total = when {
        params.statusFilter.isNullOrEmpty() -> db.fileDao().getCountByBatchId(params.batchId)
        else -> db.fileDao().getCountByBatchIdAndStatus(params.batchId, params.statusFilter)
    }

    // For example, offset 40 with 20 rows returned and a total of 70 gives 60 < 70, so hasMore is
    // true.
    return UploadManager.GetUploadFilesResult(
        files = tasks,
        total = total,
        hasMore = params.offset + tasks.size < total,
    )
}
