package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 繼續所有上傳任務 Resume all upload tasks
 *
 * 功能說明: 批量繼續所有上傳批次任務。
 *
 * Function: Resume all upload batch tasks.
 */
internal suspend fun CTUploadDownloadModule.resumeAllUploadTasks(promise: Promise) {
    try {
        val response = uploadManager.resumeAll()

        log(CTLogLevel.INFO, "resumeAllUploadTasks",
            "All upload tasks resumed", null)
        // The manager's response is passed on unchanged. Failures reject with their own
        // UPLOAD_RESUME_ALL_ERROR code.
        promise.resolve(response)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "resumeAllUploadTasks", "Resume all failed",
            mapOf("error" to e.message))
        promise.reject("UPLOAD_RESUME_ALL_ERROR", e.message, e)
    }
}
