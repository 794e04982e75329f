/*
 * Resumes one download task by id through module.manager in the same way as pausing: log, then
 * resolve with null, or log with the id and reject as RESUME_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun resumeDownloadTask(
    module: CTUploadDownloadModule,
    taskId: String,
    promise: Promise
) {
    try {
        module.manager.resumeTask(taskId)
        module.log(CTLogLevel.INFO, "resumeDownloadTask", "Task resumed", mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "resumeDownloadTask", "Resume failed",
                  mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("RESUME_ERROR", e.message, e)
    }
}
