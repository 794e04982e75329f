/*
 * Parses the reply that carries a file's download link under its download_url key.
 */
package com.telrerio.uploaddownload.download

import com.google.gson.annotations.SerializedName as vja

data class DownloadUrlResponse(
  @vja("download_url") val downloadUrl: String
)
