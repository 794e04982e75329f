/*
 * Fetches all tasks from the manager and resolves the promise with one toNewMap map per task, in
 * the manager's order.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun CTUploadDownloadModule.getAllDownloadTasks(promise: Promise) {
    try {
        val tasks = manager.getAllTasks()
        log(CTLogLevel.DEBUG, "getAllDownloadTasks", "Fetched download tasks", mapOf("count" to tasks.size))
        // With no tasks this resolves an empty list rather than rejecting.
        promise.resolve(tasks.map { it.toNewMap() })
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "getAllDownloadTasks", "Query failed", mapOf("error" to e.message))
        promise.reject("QUERY_ERROR", e.message, e)
    }
}
