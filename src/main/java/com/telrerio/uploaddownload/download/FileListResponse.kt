package com.telrerio.uploaddownload.download

import com.google.gson.annotations.SerializedName as vja

/**
 * 文件列表 API 响应格式
 */
data class FileListResponse(
  val results: List<FileListItem>,
  private val cursor: String? = null,
  @vja("next_cursor") val nextCursor: String? = null,
  @vja("has_more") val hasMore: Boolean,
  @vja("total_estimated") val totalEstimated: Int? = null
)
