/*
 * Holds one paged query for a parent task's file subtasks, with an optional status filter and a
 * sort order.
 */
package com.telrerio.uploaddownload.download

/**
 * Only statusFilter and sortBy have defaults, so every caller must pass offset and limit.
 */
data class GetFileTasksParams(
    /** 父任务ID */
    val downloadTaskId: String,

    /** 偏移量 */
    val offset: Int,

    /** 限制数量 */
    val limit: Int,

    /** 状态过滤 */
    val statusFilter: List<String>? = null,

    /** 排序方式 */
    val sortBy: FileTaskSortBy = FileTaskSortBy.STATUS_PRIORITY
)
