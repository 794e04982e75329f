/*
 * Holds one file's upload state and flattens it into a status-change event map with a derived
 * progress fraction.
 */
package com.telrerio.uploaddownload.upload

/** 上传文件任务数据类 */
data class UploadFileTask(
    val taskId: String,
    val batchId: String,
    val fileName: String,
    val remotePath: String,
    val fileSize: Long,
    val status: String,
    val uploadedBytes: Long, // Client-side byte progress
    val serverOffset: Long, // Byte offset reported by the server
    val retryCount: Int,
    val error: UploadError?,
) {
    /**
     * Progress is uploadedBytes over fileSize, e.g. 50 of 200 gives 0.25; a zero or negative size
     * yields 0.0 instead of dividing.
     */
    fun toMap(): Map<String, Any?> {
        // 计算进度 (0.0 到 1.0)
        val progress = if (fileSize > 0) uploadedBytes.toDouble() / fileSize.toDouble() else 0.0
        // Key taskId carries batchId and fileTaskId carries taskId.
        return mapOf(
            "type" to "UPLOAD_FILE_TASK_STATUS_CHANGED",
            "taskId" to batchId,
            "fileTaskId" to taskId,
            "fileName" to fileName,
            "filePath" to remotePath,
            "fileSize" to fileSize,
            "status" to status,
            "transferredBytes" to uploadedBytes,
            "progress" to progress,
            "serverOffset" to serverOffset,
            "retryCount" to retryCount,
            "error" to error?.toMap(),
        )
    }
}
