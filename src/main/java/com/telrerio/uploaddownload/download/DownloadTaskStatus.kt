package com.telrerio.uploaddownload.download

/**
 * 下载任务状态常量
 */
object DownloadTaskStatus {
    /** 等待中 */
    const val PENDING = "pending"
    /** 获取文件中 */
    const val FETCHING = "fetching"
    /** 下载中 */
    const val DOWNLOADING = "downloading"
    /** 已完成 */
    const val COMPLETED = "completed"
    /** 失败 */
    const val FAILED = "failed"
    /** 已取消 */
    const val CANCELED = "canceled"
    /** 已暂停 */
    const val PAUSED = "paused"
    /** 等待 WiFi */
    const val WAITING_FOR_WIFI = "waiting_for_wifi"
}
