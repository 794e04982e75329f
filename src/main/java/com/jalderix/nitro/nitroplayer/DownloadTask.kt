/*
 * Describes one download by its ids, state, progress, creation, start and completion values, error
 * and retry count, which native code creates through a private static factory that forwards all
 * ten arguments to the constructor in order.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * playlistId, startedAt, completedAt and error are nullable, so each may hold a null reference,
 * while downloadId, trackId, state and progress must always be non-null.
 */
data class DownloadTask(
  val downloadId: String,
  val trackId: String,
  val playlistId: Variant_NullType_String?,
  val state: DownloadState,
  val progress: DownloadProgress,
  val createdAt: Double,
  val startedAt: Variant_NullType_Double?,
  val completedAt: Variant_NullType_Double?,
  val error: Variant_NullType_DownloadError?,
  val retryCount: Double
) {
  companion object {
    // Factory used by the native (C++) side
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      downloadId: String,
      trackId: String,
      playlistId: Variant_NullType_String?,
      state: DownloadState,
      progress: DownloadProgress,
      createdAt: Double,
      startedAt: Variant_NullType_Double?,
      completedAt: Variant_NullType_Double?,
      error: Variant_NullType_DownloadError?,
      retryCount: Double
    ): DownloadTask = DownloadTask(
      downloadId,
      trackId,
      playlistId,
      state,
      progress,
      createdAt,
      startedAt,
      completedAt,
      error,
      retryCount
    )
  }
}
