package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 創建下載任務 Create download task
 *
 * 功能說明: 為單個文件(分享鏈接)創建下載任務。
 *
 * Function: Create a download task for a single file (share link).
 *
 * @param params 創建參數 / Create parameters
 * @param promise Promise 回調 / Promise callback
 */
internal suspend fun CTUploadDownloadModule.createDownloadTask(
    params: Map<String, Any?>,
    promise: Promise
) {
    try {
        // Invalid params throw here and, like createTask failures, reach the caller as
        // CREATE_ERROR.
        val createParams = parseCreateParams(params)
        val taskId = manager.createTask(createParams)

        log(CTLogLevel.INFO, "createDownloadTask",
            "Task created successfully", mapOf("taskId" to taskId))

        // Only the new task id is returned, wrapped in a map.
        promise.resolve(mapOf("taskId" to taskId))
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "createDownloadTask",
            "Task creation failed", mapOf("error" to e.message))
        promise.reject("CREATE_ERROR", e.message, e)
    }
}
