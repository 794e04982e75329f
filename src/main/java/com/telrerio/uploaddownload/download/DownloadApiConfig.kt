package com.telrerio.uploaddownload.download

/**
 * 下载 API 配置
 * - 文件列表接口与获取下载链接接口
 */
data class DownloadApiConfig(
  val listFilesApi: ListFilesApiConfig,
  val getDownloadUrlApi: GetDownloadUrlApiConfig,
  val commonHeaders: Map<String, String>? = null
) {
  /**
   * Empty companion object, so extension functions can be declared on DownloadApiConfig.
   */
  companion object
}
