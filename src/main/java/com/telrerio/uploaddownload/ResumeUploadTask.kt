/*
 * Resumes a whole upload batch by task id, resolving with the manager's summary or rejecting with
 * the caught exception as cause.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.resumeUploadTask(taskId: String, promise: Promise) {
    try {
        val summary = uploadManager.resumeBatch(taskId)
        log(CTLogLevel.INFO, "resumeUploadTask", "Task resumed", mapOf("taskId" to taskId))
        promise.resolve(summary)
    } catch (t: Exception) {
        // A null exception message is logged as null.
        log(CTLogLevel.ERROR, "resumeUploadTask", "Resume failed", mapOf("taskId" to taskId, "error" to t.message))
        promise.reject("UPLOAD_RESUME_TASK_ERROR", t.message, t)
    }
}
