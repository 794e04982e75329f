package com.telrerio.uploaddownload.download

/**
 * SDK 层的查询子任务结果
 */
data class GetFileTasksResult(
    /** 子任务列表 */
    val items: List<FileDownloadTask>,

    /** 总数量 */
    val total: Int,

    /** 是否有更多数据 */
    val hasMore: Boolean
)
