package com.telrerio.uploaddownload.download

/** Error code and message of a failed task or file. */
data class DownloadError(
    val code: String,
    val message: String
)
