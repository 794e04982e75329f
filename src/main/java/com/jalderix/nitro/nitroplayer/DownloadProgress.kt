package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * How far one download has come; progress runs from 0 to 1.
 */
@Keep
@DoNotStrip
data class DownloadProgress(
  val downloadId: String,
  val trackId: String,
  val bytesDownloaded: Double,
  val totalBytes: Double,
  val progress: Double,
  val state: DownloadState
)
