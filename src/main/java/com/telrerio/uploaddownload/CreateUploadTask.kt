/*
 * Turns a raw JS parameter map into upload batch parameters, asks the upload manager to create a
 * batch, and resolves with a map holding the new task id. Parsing and batch creation share one try
 * block.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

/**
 * 创建上传批次，持有 Promise 确保 async 操作完成后才 resolve。
 */
internal suspend fun createUploadTask(module: CTUploadDownloadModule, params: Map<String, Any?>, promise: Promise) {
    try {
        // A parse failure is caught below, so bad params reject with UPLOAD_CREATE_ERROR before
        // createBatch is ever called.
        val batchParams = module.parseUploadBatchParams(params)
        module.log(CTLogLevel.DEBUG, "createUploadTask", "Params parsed successfully", mapOf(
            "filesCount" to batchParams.files.size
        ))

        val taskId = module.uploadManager.createBatch(batchParams)
        module.log(CTLogLevel.INFO, "createUploadTask", "Task created successfully", mapOf(
            "taskId" to taskId
        ))

        // taskId 在此处返回，JS 端可直接使用
        promise.resolve(mapOf("taskId" to taskId))
    } catch (e: Exception) {
        // 上传创建失败，记录错误详情
        module.log(CTLogLevel.ERROR, "createUploadTask", "Task creation failed", mapOf(
            "error" to e.message,
            "errorType" to e.javaClass.simpleName,
            "stackTrace" to e.stackTraceToString().take(500)
        ))
        promise.reject("UPLOAD_CREATE_ERROR", e.message, e)
    }
}
