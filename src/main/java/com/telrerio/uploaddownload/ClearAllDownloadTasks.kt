/*
 * Clears all download tasks through the module's manager, then logs and resolves with null; any
 * exception is logged and rejected as CLEAR_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 清空所有下载任务。
 * 持有 Promise，确保 clearAllTasks() 完成后才 resolve。
 */
internal suspend fun clearAllDownloadTasks(module: CTUploadDownloadModule, promise: Promise) {
    try {
        module.manager.clearAllTasks()
        module.log(CTLogLevel.INFO, "clearAllDownloadTasks", "All download tasks cleared", null)
        // This line runs only after clearAllTasks returns, so JS sees completion only once
        // clearing has finished.
        promise.resolve(null)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "clearAllDownloadTasks", "Failed to clear download tasks", mapOf(
            "error" to e.message
        ))
        promise.reject("CLEAR_ERROR", e.message, e)
    }
}
