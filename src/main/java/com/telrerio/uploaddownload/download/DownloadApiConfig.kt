package com.telrerio.uploaddownload.download

import com.google.gson.Gson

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
   * Reads the JSON form that a task row stores.
   */
  companion object {
    fun fromJson(json: String): DownloadApiConfig = Gson().fromJson(json, DownloadApiConfig::class.java)
  }

  fun toJson(): String = Gson().toJson(this)
}
