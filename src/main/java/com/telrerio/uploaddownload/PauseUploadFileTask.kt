/*
 * Pauses one file task and resolves the promise with the manager's summary, or logs and rejects on
 * any Exception.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.pauseUploadFileTask(fileTaskId: String, promise: Promise) {
    try {
        // If this throws, the info log and the resolve are both skipped.
        val summary = uploadManager.pauseFile(fileTaskId)
        log(CTLogLevel.INFO, "pauseUploadFileTask", "File task paused", mapOf("fileTaskId" to fileTaskId))
        promise.resolve(summary)
    } catch (t: Exception) {
        log(CTLogLevel.ERROR, "pauseUploadFileTask", "Pause file task failed", mapOf("fileTaskId" to fileTaskId, "error" to t.message))
        promise.reject("UPLOAD_PAUSE_FILE_ERROR", t.message, t)
    }
}
