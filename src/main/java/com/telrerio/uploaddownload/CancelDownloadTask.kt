/*
 * Cancels a task by id through the module's manager and logs it; success resolves with null, so no
 * cancel result reaches the caller.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun CTUploadDownloadModule.cancelDownloadTask(taskId: String, promise: Promise) {
    try {
        manager.cancelTask(taskId)
        log(CTLogLevel.INFO, "cancelDownloadTask", "Task cancelled", mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "cancelDownloadTask", "Cancel failed", mapOf("taskId" to taskId, "error" to e.message))
        // Failures reject with the code CANCEL_ERROR.
        promise.reject("CANCEL_ERROR", e.message, e)
    }
}
