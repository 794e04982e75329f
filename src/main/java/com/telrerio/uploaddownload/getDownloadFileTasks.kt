/*
 * Fetches one page of a download task's file tasks. Query options come from a loosely typed map,
 * the manager returns the page, and the promise resolves with items, total and hasMore. Any
 * Exception is logged and rejects the promise with QUERY_ERROR.
 */
package com.telrerio.uploaddownload

import com.telrerio.uploaddownload.download.FileTaskSortBy
import com.telrerio.uploaddownload.download.GetFileTasksParams

import expo.modules.kotlin.Promise

internal suspend fun getDownloadFileTasks(
    module: CTUploadDownloadModule,
    taskId: String,
    params: Map<String, Any?>,
    promise: Promise
) {
    try {
        // Missing or non-numeric values fall back to offset 0 and limit 100. A value of 2.9
        // becomes 2 through toInt.
        val offset = (params["offset"] as? Number)?.toInt() ?: 0
        val limit = (params["limit"] as? Number)?.toInt() ?: 100
        val statusFilter = (params["statusFilter"] as? List<*>)?.filterIsInstance<String>()
        val sortBy = FileTaskSortBy.fromString(params["sortBy"] as? String)

        val query = GetFileTasksParams(taskId, offset, limit, statusFilter, sortBy)
        val result = module.manager.getFileTasks(query)

        promise.resolve(
            mapOf(
                "items" to result.items.map { item -> with(module) { item.toNewMap() } },
                "total" to result.total,
                "hasMore" to result.hasMore
            )
        )
    } catch (e: Exception) {
        module.log(CTLogLevel.ERROR, "getDownloadFileTasks", "Query failed", mapOf("error" to e.message))
        promise.reject("QUERY_ERROR", e.message, e)
    }
}
