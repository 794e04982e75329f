package com.telrerio.uploaddownload.upload

import kotlinx.coroutines.CoroutineScope

/**
 * The byte count is fixed when the job is created; only the file is looked up when it runs.
 */
class UploadProgressJob(
    private val manager: UploadManager,
    // Read when the job runs, so the latest resolved file is reported
    private val resolvedFile: () -> UploadFileRoom,
    private val uploaded: Long,
    private val options: UploadOptions,
    private val batch: UploadBatchRoom
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        manager.onProgress(resolvedFile(), uploaded, options, batch.batchId)
    }
}
