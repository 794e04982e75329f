/*
 * Returns all upload batches, each converted by toNewMap.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

suspend fun CTUploadDownloadModule.getAllUploadTasks(promise: Promise) {
    try {
        // Mapping finishes before resolve, so one failing conversion rejects the whole call
        // instead of returning part of the list.
        val tasks = uploadManager.getAllBatches().map { it.toNewMap() }
        log(CTLogLevel.DEBUG, "getAllUploadTasks", "Fetched upload tasks", mapOf("count" to tasks.size))
        promise.resolve(tasks)
    } catch (t: Exception) {
        log(CTLogLevel.ERROR, "getAllUploadTasks", "Query failed", mapOf("error" to t.message))
        promise.reject("UPLOAD_QUERY_ERROR", t.message, t)
    }
}
