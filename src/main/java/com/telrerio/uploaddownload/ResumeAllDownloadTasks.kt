/*
 * Resumes all download tasks through the module's manager and resolves with the value
 * resumeAllTasks returns; failures are logged and rejected as RESUME_ALL_ERROR.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 恢复所有下载任务，等待全部恢复完成后再 resolve。
 * 持有 Promise，确保 async 操作完成后才 resolve。
 */
internal suspend fun resumeAllDownloadTasks(module: CTUploadDownloadModule, promise: Promise) {
    try {
        val result = module.manager.resumeAllTasks()
        promise.resolve(result)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "resumeAllDownloadTasks", "Resume all failed", mapOf(
            "error" to e.message
        ))
        promise.reject("RESUME_ALL_ERROR", e.message, e)
    }
}
