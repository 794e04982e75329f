/*
 * Cancels one file task, then resolves the promise with the manager's summary or rejects it on
 * failure.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.cancelUploadFileTask(fileTaskId: String, promise: Promise) {
    try {
        val summary = uploadManager.cancelFile(fileTaskId)
        log(CTLogLevel.INFO, "cancelUploadFileTask", "File task cancelled", mapOf("fileTaskId" to fileTaskId))
        // Resolves only after the cancel call has returned and the info log has been written.
        promise.resolve(summary)
    } catch (t: Exception) {
        log(CTLogLevel.ERROR, "cancelUploadFileTask", "Cancel file task failed", mapOf("fileTaskId" to fileTaskId, "error" to t.message))
        // The error code lets callers tell a file-cancel failure apart from the other upload
        // errors.
        promise.reject("UPLOAD_CANCEL_FILE_ERROR", t.message, t)
    }
}
