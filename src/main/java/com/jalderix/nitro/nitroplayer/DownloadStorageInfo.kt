/*
 * Carries the downloaded size, track and playlist counts, and available and total space, all
 * stored as Double, which native code creates through a private static factory that forwards its
 * five arguments to the constructor unchanged.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class DownloadStorageInfo(
  val totalDownloadedSize: Double,
  val trackCount: Double,
  val playlistCount: Double,
  val availableSpace: Double,
  val totalSpace: Double
) {
  companion object {
    // Factory used by the native (C++) side
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      totalDownloadedSize: Double,
      trackCount: Double,
      playlistCount: Double,
      availableSpace: Double,
      totalSpace: Double
    ): DownloadStorageInfo = DownloadStorageInfo(
      totalDownloadedSize,
      trackCount,
      playlistCount,
      availableSpace,
      totalSpace
    )
  }
}
