package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 暫停所有上傳任務 Pause all upload tasks
 *
 * 功能說明: 批量暫停所有上傳批次任務。
 *
 * Function: Pause all upload batch tasks.
 */
internal suspend fun CTUploadDownloadModule.pauseAllUploadTasks(promise: Promise) {
    try {
        val response = uploadManager.pauseAll()

        log(CTLogLevel.INFO, "pauseAllUploadTasks",
            "All upload tasks paused", null)
        // The manager's response is passed on unchanged. Failures reject with their own
        // UPLOAD_PAUSE_ALL_ERROR code.
        promise.resolve(response)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "pauseAllUploadTasks", "Pause all failed",
            mapOf("error" to e.message))
        promise.reject("UPLOAD_PAUSE_ALL_ERROR", e.message, e)
    }
}
