/*
 * Resumes one file task and resolves the promise with the manager's summary, or logs and rejects
 * on any Exception.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.resumeUploadFileTask(fileTaskId: String, promise: Promise) {
    try {
        val summary = uploadManager.resumeFile(fileTaskId)
        log(CTLogLevel.INFO, "resumeUploadFileTask", "File task resumed", mapOf("fileTaskId" to fileTaskId))
        promise.resolve(summary)
    } catch (t: Exception) {
        log(CTLogLevel.ERROR, "resumeUploadFileTask", "Resume file task failed", mapOf("fileTaskId" to fileTaskId, "error" to t.message))
        // This code differs from the batch resume's UPLOAD_RESUME_TASK_ERROR.
        promise.reject("UPLOAD_RESUME_FILE_ERROR", t.message, t)
    }
}
