package com.telrerio.uploaddownload.download

import android.app.DownloadManager

/**
 * 系统下载信息
 */
data class SystemDownloadInfo(
    /** 系统下载ID */
    val downloadId: Long,

    /** 子任务ID */
    val fileTaskId: String,

    /** 下载签名 */
    val downloadSign: String,

    /** 下载URL */
    val url: String,

    /** 本地文件路径 */
    val localPath: String,

    /** 总字节数 */
    val totalBytes: Long = -1L,

    /** 已下载字节数 */
    val downloadedBytes: Long = 0L,

    /** 状态 */
    var status: Int = DownloadManager.STATUS_PENDING,

    /** 失败原因 */
    var reason: Int = 0
)
