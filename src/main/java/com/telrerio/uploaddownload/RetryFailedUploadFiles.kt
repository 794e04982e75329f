/*
 * Retries the failed files of one upload task, logs the id, and resolves with null or rejects as
 * RETRY_UPLOAD_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * Retry only the failed files in an upload task
 */
suspend fun retryFailedUploadFiles(
    module: CTUploadDownloadModule,
    taskId: String,
    promise: Promise
) {
    try {
        // The id is not validated here; any rejection comes from an Exception thrown inside the
        // try.
        module.uploadManager.retryFailedFiles(taskId)
        module.log(CTLogLevel.INFO, "retryFailedUploadFileTasks", "Upload retry initiated",
                  mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "retryFailedUploadFileTasks", "Upload retry failed",
                  mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("RETRY_UPLOAD_ERROR", e.message, e)
    }
}
