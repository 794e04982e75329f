package com.telrerio.uploaddownload.download

import com.google.gson.annotations.SerializedName as vja

/**
 * 文件列表项（服务器返回的单个文件数据结构）
 */
data class FileListItem(
  @vja("fid") val fileId: String,
  @vja("name") val fileName: String,
  @vja("path") val filePath: String,
  @vja("size") val fileSize: Long,
  @vja("ext") private val ext: String? = null,
  @vja("download_sign") val downloadSign: String
)
