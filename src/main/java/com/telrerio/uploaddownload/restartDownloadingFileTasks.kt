/*
 * Calls restartDownloadingFiles on the manager, passing taskId through even when it is null. The
 * outcome is logged and the promise resolves with null, or rejects with RESTART_ERROR on any
 * Exception.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun restartDownloadingFileTasks(
    module: CTUploadDownloadModule,
    taskId: String?,
    promise: Promise
) {
    try {
        module.manager.restartDownloadingFiles(taskId)
        module.log(CTLogLevel.INFO, "restartDownloadingFileTasks", "Restart complete", mapOf("taskId" to taskId))
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "restartDownloadingFileTasks", "Restart failed", mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("RESTART_ERROR", e.message, e)
    }
}
