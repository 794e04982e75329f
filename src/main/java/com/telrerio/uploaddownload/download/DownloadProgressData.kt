/*
 * Holds one download's byte counts together with its status and reason codes.
 */
package com.telrerio.uploaddownload.download

data class DownloadProgressData(
    val downloadId: Long,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val status: Int,
    val reason: Int
)
