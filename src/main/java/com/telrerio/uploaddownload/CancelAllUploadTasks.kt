package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 取消所有上傳任務 Cancel all upload tasks
 *
 * 功能說明: 批量取消所有上傳批次任務。
 *
 * Function: Cancel all upload batch tasks.
 */
internal suspend fun CTUploadDownloadModule.cancelAllUploadTasks(promise: Promise) {
    try {
        val response = uploadManager.cancelAll()

        log(CTLogLevel.INFO, "cancelAllUploadTasks",
            "All upload tasks cancelled", null)
        // The manager's response is passed on unchanged. Failures reject with their own
        // UPLOAD_CANCEL_ALL_ERROR code, not a shared one.
        promise.resolve(response)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "cancelAllUploadTasks", "Cancel all failed",
            mapOf("error" to e.message))
        promise.reject("UPLOAD_CANCEL_ALL_ERROR", e.message, e)
    }
}
