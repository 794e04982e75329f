package com.telrerio.uploaddownload.download

/**
 * 下载任务数据模型
 *
 * 封装单个下载任务的完整状态信息，包括进度、速度、状态等。
 *
 * @property taskId 任务标识符
 * @property folderId 要下载的文件夹 ID
 * @property folderName 文件夹名称
 * @property status 任务状态（参见 [DownloadTaskStatus]）
 * @property totalFiles 文件总数
 * @property completedFiles 已完成文件数
 * @property failedFiles 失败文件数
 * @property downloadedBytes 已下载字节数
 * @property totalBytes 总字节数
 * @property progress 进度
 * @property speedBytesPerSec 当前下载速度（字节/秒）
 * @property createdAt 创建时间戳
 * @property updatedAt 最后更新时间戳
 * @property error 错误信息，可为空
 * @property downloadPath 下载保存路径
 */
data class DownloadTask(
    val taskId: String,
    val folderId: String,
    val folderName: String,
    val status: String,
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val progress: Double,
    val speedBytesPerSec: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val error: DownloadError? = null,
    val downloadPath: String
)
