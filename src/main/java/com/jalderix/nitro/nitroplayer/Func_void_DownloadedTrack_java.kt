package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [downloadedTrack] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_DownloadedTrack_java(
  private val function: (downloadedTrack: DownloadedTrack) -> Unit,
): Func_void_DownloadedTrack {
  /**
   * Runs on whatever thread the caller uses; no thread switch happens here.
   */
  override fun invoke(downloadedTrack: DownloadedTrack): Unit = this.function(downloadedTrack)
}
