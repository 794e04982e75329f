package com.telrerio.uploaddownload.download

/**
 * SDK 层的文件下载任务模型
 * 聚合文件信息和下载信息
 */
data class FileDownloadTask(
    /** 子任务ID */
    val fileTaskId: String,

    /** 父任务ID */
    val taskId: String,

    /** 文件ID */
    val fileId: String,

    /** 文件名 */
    val fileName: String,

    /** 文件路径 */
    val filePath: String,

    /** 本地文件路径 */
    val localPath: String? = null,

    /** 文件大小 */
    val fileSize: Long,

    /** 子任务状态 */
    val status: String,

    /** 已下载字节数 */
    val downloadedBytes: Long,

    /** 进度 */
    val progress: Double,

    /** 重试次数 */
    val retryCount: Int,

    /** 错误信息 */
    val error: DownloadError? = null
)
