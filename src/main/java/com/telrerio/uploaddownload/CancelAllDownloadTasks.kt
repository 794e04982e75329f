/*
 * Cancels every download task through the module's shared manager and resolves the JS promise with
 * the manager's result; any exception is logged and rejected as CANCEL_ALL_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 取消所有下载任务，向 JS 返回结果。
 */
internal suspend fun cancelAllDownloadTasks(module: CTUploadDownloadModule, promise: Promise) {
    try {
        val result = module.manager.cancelAllTasks()
        promise.resolve(result)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "cancelAllDownloadTasks", "Cancel all failed", mapOf(
            "error" to e.message
        ))
        promise.reject("CANCEL_ALL_ERROR", e.message, e)
    }
}
