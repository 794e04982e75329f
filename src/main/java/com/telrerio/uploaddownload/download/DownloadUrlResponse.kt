package com.telrerio.uploaddownload.download

import unnamed.vja

/**
 * Maps the JSON key "download_url".
 */
data class DownloadUrlResponse(
  @vja("download_url") val downloadUrl: String
)
