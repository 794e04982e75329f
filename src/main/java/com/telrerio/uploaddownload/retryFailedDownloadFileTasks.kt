/*
 * Calls retryFailedFiles on the manager for one taskId and logs the outcome with that taskId. The
 * promise resolves with null, or rejects with RETRY_ERROR when an Exception is thrown.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun retryFailedDownloadFileTasks(
    module: CTUploadDownloadModule,
    taskId: String,
    promise: Promise
) {
    try {
        module.manager.retryFailedFiles(taskId)
        module.log(CTLogLevel.INFO, "retryFailedDownloadFileTasks", "Retry initiated", mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "retryFailedDownloadFileTasks", "Retry failed", mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("RETRY_ERROR", e.message, e)
    }
}
