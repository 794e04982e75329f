/*
 * Cancels a whole upload batch by task id and resolves the promise with the manager's summary, or
 * logs and rejects on failure.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.cancelUploadTask(taskId: String, promise: Promise) {
    try {
        val summary = uploadManager.cancelBatch(taskId)
        log(CTLogLevel.INFO, "cancelUploadTask", "Task cancelled", mapOf("taskId" to taskId))
        promise.resolve(summary)
    } catch (t: Exception) {
        log(CTLogLevel.ERROR, "cancelUploadTask", "Cancel failed", mapOf("taskId" to taskId, "error" to t.message))
        // The rejection keeps the original exception as its cause.
        promise.reject("UPLOAD_CANCEL_TASK_ERROR", t.message, t)
    }
}
