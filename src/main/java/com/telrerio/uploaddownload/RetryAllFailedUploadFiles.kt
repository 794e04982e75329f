/*
 * Asks the upload manager to retry failed files across all tasks, then logs and resolves with
 * null, or rejects as RETRY_ALL_UPLOADS_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * Retry all failed files across all tasks
 */
suspend fun retryAllFailedUploadFiles(
    module: CTUploadDownloadModule,
    promise: Promise
) {
    try {
        // Takes no task id; which files are retried is left to the upload manager.
        module.uploadManager.retryAllFailedFiles()
        module.log(CTLogLevel.INFO, "retryAllFailedUploadFileTasks", "All upload retries initiated", null)
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "retryAllFailedUploadFileTasks", "Retry all uploads failed",
                  mapOf("error" to e.message))
        promise.reject("RETRY_ALL_UPLOADS_ERROR", e.message, e)
    }
}
