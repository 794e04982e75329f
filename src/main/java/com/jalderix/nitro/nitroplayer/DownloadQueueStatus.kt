/*
 * Holds a snapshot of download queue counts, byte totals and overall progress, all stored as
 * Double, which native code creates through a static factory that passes its seven arguments to
 * the constructor unchanged and in declared order.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class DownloadQueueStatus(
  val pendingCount: Double,
  val activeCount: Double,
  val completedCount: Double,
  val failedCount: Double,
  val totalBytesToDownload: Double,
  val totalBytesDownloaded: Double,
  val overallProgress: Double
) {
  companion object {
    // Factory used by the native (C++) side
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      pendingCount: Double,
      activeCount: Double,
      completedCount: Double,
      failedCount: Double,
      totalBytesToDownload: Double,
      totalBytesDownloaded: Double,
      overallProgress: Double
    ): DownloadQueueStatus = DownloadQueueStatus(
      pendingCount,
      activeCount,
      completedCount,
      failedCount,
      totalBytesToDownload,
      totalBytesDownloaded,
      overallProgress
    )
  }
}
