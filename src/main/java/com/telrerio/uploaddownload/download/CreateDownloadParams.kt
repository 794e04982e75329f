package com.telrerio.uploaddownload.download

/**
 * 创建下载任务的参数封装类
 */
data class CreateDownloadParams(
    val folderId: String,
    val folderName: String,
    val apiConfig: DownloadApiConfig,
    val options: DownloadOptions
)
