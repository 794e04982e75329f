/*
 * Restarts a task's uploading files via the upload manager, logs, and settles the promise with
 * null or RESTART_UPLOAD_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * Restart the uploading files in a task
 */
suspend fun restartUploadingFiles(
    module: CTUploadDownloadModule,
    taskId: String?,
    promise: Promise
) {
    try {
        // taskId may be null and is passed on unchanged; the log map then holds a null value.
        module.uploadManager.restartUploadingFiles(taskId)
        module.log(CTLogLevel.INFO, "restartUploadingFileTasks", "Restart initiated",
                  mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "restartUploadingFileTasks", "Restart failed",
                  mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("RESTART_UPLOAD_ERROR", e.message, e)
    }
}
