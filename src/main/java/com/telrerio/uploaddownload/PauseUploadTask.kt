/*
 * Pauses one upload batch by task id and resolves with the value pauseBatch returns, logging the
 * id on both success and failure.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 暂停指定上传批次。
 * promise 在 pauseBatch 完成后以其返回结果 resolve。
 */
internal suspend fun pauseUploadTask(module: CTUploadDownloadModule, taskId: String, promise: Promise) {
    try {
        // If pauseBatch throws, the info log and resolve below are skipped.
        val task = module.uploadManager.pauseBatch(taskId)
        module.log(CTLogLevel.INFO, "pauseUploadTask", "Task paused", mapOf("taskId" to taskId))
        promise.resolve(task)
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "pauseUploadTask", "Pause failed", mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("UPLOAD_PAUSE_TASK_ERROR", e.message, e)
    }
}
