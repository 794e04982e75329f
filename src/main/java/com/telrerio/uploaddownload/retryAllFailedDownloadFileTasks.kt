/*
 * Calls retryAllFailedFiles on the manager with no task filter. Success is logged at INFO and
 * resolves with null; an Exception is logged at ERROR and rejects with RETRY_ALL_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun retryAllFailedDownloadFileTasks(
    module: CTUploadDownloadModule,
    promise: Promise
) {
    try {
        module.manager.retryAllFailedFiles()
        module.log(CTLogLevel.INFO, "retryAllFailedDownloadFileTasks", "All retries initiated", null)
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "retryAllFailedDownloadFileTasks", "Retry all failed", mapOf("error" to e.message))
        promise.reject("RETRY_ALL_ERROR", e.message, e)
    }
}
