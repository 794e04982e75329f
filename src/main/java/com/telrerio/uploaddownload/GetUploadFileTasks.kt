package com.telrerio.uploaddownload

import com.telrerio.uploaddownload.upload.UploadManager
import com.telrerio.uploaddownload.upload.UploadFileTaskSortBy

import expo.modules.kotlin.Promise

/**
 * 獲取上傳文件任務列表 Get upload file tasks
 *
 * 功能說明: 查詢上傳批次中的文件任務列表，支持分頁、排序和狀態過濾。
 * Function: Query the list of files in an upload batch, supporting pagination, sorting, and status filtering.
 *
 * @param params 查詢參數（包含 taskId, offset, limit, statusFilter, sortBy）/
 *               Query parameters (including taskId, offset, limit, statusFilter, sortBy)
 * @param promise Promise 回調 / Promise callback
 */
internal suspend fun CTUploadDownloadModule.getUploadFileTasks(
    params: Map<String, Any?>,
    promise: Promise
) {
    // A missing or non-string taskId throws inside this try, so it is rejected as
    // UPLOAD_QUERY_ERROR.
    try {
        // 解析查詢參數 / Parse query parameters
        val taskId = params["taskId"] as? String
            ?: throw IllegalArgumentException("taskId is required")

        // 解析分頁參數 / Parse pagination parameters
        val offset = (params["offset"] as? Number)?.toInt() ?: 0
        // Absent or non-numeric values fall back to offset 0 and limit 100. Fractional numbers are
        // truncated, so 2.9 becomes 2.
        val limit = (params["limit"] as? Number)?.toInt() ?: 100

        // 解析過濾和排序參數 / Parse filter and sort parameters
        val statusFilter = (params["statusFilter"] as? List<*>)?.filterIsInstance<String>()
        // A statusFilter that is not a list becomes null instead of being rejected.
        val sortBy = UploadFileTaskSortBy.fromString(params["sortBy"] as? String)

        // 構建查詢參數 / Build query parameters
        val queryParams = UploadManager.GetUploadFilesParams(
            taskId,
            offset,
            limit,
            statusFilter,
            sortBy
        )

        // 執行查詢 / Execute query
        val result = uploadManager.getFilesPaginated(queryParams)

        log(CTLogLevel.DEBUG, "getUploadFileTasks", "Fetched file tasks",
            mapOf(
                "count" to result.items.size,
                "total" to result.total
            ))

        // 轉換為返回格式 / Convert to return format
        val items = result.items.map { it.toNewMap() }

        // hasMore is passed through from the manager, not derived here from offset and item count.
        promise.resolve(mapOf(
            "items" to items,
            "total" to result.total,
            "hasMore" to result.hasMore
        ))
    } catch (e: Exception) {
        log(CTLogLevel.ERROR, "getUploadFileTasks", "Query failed",
            mapOf("error" to e.message))
        promise.reject("UPLOAD_QUERY_ERROR", e.message, e)
    }
}
