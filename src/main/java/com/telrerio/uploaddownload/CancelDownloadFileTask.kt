/*
 * Asks the module's manager to cancel one file task, logs the outcome, then resolves the promise
 * with the manager's return value.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun CTUploadDownloadModule.cancelDownloadFileTask(fileTaskId: String, promise: Promise) {
    try {
        val result = manager.cancelFileTask(fileTaskId)
        log(CTLogLevel.INFO, "cancelDownloadFileTask", "File task cancelled", mapOf("fileTaskId" to fileTaskId))
        promise.resolve(result)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "cancelDownloadFileTask", "Cancel file task failed", mapOf("fileTaskId" to fileTaskId, "error" to e.message))
        // An exception from cancelling or logging rejects with CANCEL_FILE_ERROR and keeps the
        // exception as cause.
        promise.reject("CANCEL_FILE_ERROR", e.message, e)
    }
}
