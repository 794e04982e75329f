package com.telrerio.uploaddownload.download.db

/**
 * 单任务聚合统计
 */
data class TaskStats(
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val pendingFiles: Int,
    val downloadingFiles: Int,
    val totalBytes: Long,
    val downloadedBytes: Long,
)
