package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 獲取上傳批次任務 Get upload batch task
 *
 * 功能說明: 通過任務 ID 查詢單個上傳批次任務的詳細信息。
 * Function: Query detailed information of a single upload batch task by task ID.
 *
 * @param taskId 任務 ID / Task ID
 * @param promise Promise 回調 / Promise callback
 */
internal suspend fun CTUploadDownloadModule.getUploadTask(
    taskId: String,
    promise: Promise
) {
    try {
        val batch = uploadManager.getBatch(taskId)
        // An unknown taskId is not treated as an error. It rejects with NOT_FOUND so callers can
        // tell a missing task from a failed query.
        if (batch != null) {
            log(CTLogLevel.DEBUG, "getUploadTask", "Task found",
                mapOf(
                    "taskId" to taskId,
                    "status" to batch.status
                ))
            promise.resolve(batch.toNewMap())
        } else {
            log(CTLogLevel.WARN, "getUploadTask", "Task not found",
                mapOf("taskId" to taskId))
            promise.reject("NOT_FOUND", "Task not found: $taskId", null)
        }
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "getUploadTask", "Query failed",
            mapOf(
                "taskId" to taskId,
                "error" to e.message
            ))
        // Exceptions from getBatch or toNewMap both reach the caller as UPLOAD_QUERY_ERROR.
        promise.reject("UPLOAD_QUERY_ERROR", e.message, e)
    }
}
