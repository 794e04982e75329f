package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Settings of the download manager. A field left out keeps its current value.
 */
@Keep
@DoNotStrip
data class DownloadConfig(
  val storageLocation: StorageLocation?,
  val maxConcurrentDownloads: Double?,
  val autoRetry: Boolean?,
  val maxRetryAttempts: Double?
)
