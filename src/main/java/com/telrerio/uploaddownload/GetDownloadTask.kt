/*
 * Looks up one task by id and resolves with its map form, or rejects the promise when it is
 * missing or the lookup fails.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise

internal suspend fun CTUploadDownloadModule.getDownloadTask(taskId: String, promise: Promise) {
    try {
        val task = manager.getTask(taskId)
        if (task != null) {
            log(CTLogLevel.DEBUG, "getDownloadTask", "Task found", mapOf("taskId" to taskId, "status" to task.status))
            promise.resolve(task.toNewMap())
            // Returning here keeps the not-found rejection below from also settling the same
            // promise.
            return
        }

        log(CTLogLevel.WARN, "getDownloadTask", "Task not found", mapOf("taskId" to taskId))
        // A missing task rejects as NOT_FOUND with no cause, unlike thrown errors, which reject as
        // QUERY_ERROR.
        promise.reject("NOT_FOUND", "Task not found: $taskId", null)
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "getDownloadTask", "Query failed", mapOf("taskId" to taskId, "error" to e.message))
        promise.reject("QUERY_ERROR", e.message, e)
    }
}
