/*
 * Pauses one download task by id through module.manager, not uploadManager, then logs and resolves
 * with null; any Exception is logged with the id and rejected as PAUSE_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

// Task management functions
suspend fun pauseDownloadTask(
    module: CTUploadDownloadModule,
    taskId: String,
    promise: Promise
) {
    try {
        module.manager.pauseTask(taskId)
        module.log(CTLogLevel.INFO, "pauseDownloadTask", "Task paused", mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "pauseDownloadTask", "Pause failed",
                  mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("PAUSE_ERROR", e.message, e)
    }
}
