/*
 * Pauses all download tasks through the module's manager and resolves with whatever pauseAllTasks
 * returns; a failure is logged and rejected as PAUSE_ALL_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 暂停所有下载任务，等待全部暂停完成后再 resolve。
 * 持有 Promise，确保 async 操作完成后才 resolve。
 */
internal suspend fun pauseAllDownloadTasks(module: CTUploadDownloadModule, promise: Promise) {
    try {
        val result = module.manager.pauseAllTasks()
        promise.resolve(result)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "pauseAllDownloadTasks", "Pause all failed", mapOf(
            "error" to e.message
        ))
        promise.reject("PAUSE_ALL_ERROR", e.message, e)
    }
}
