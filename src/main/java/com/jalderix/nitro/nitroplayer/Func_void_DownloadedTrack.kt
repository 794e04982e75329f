package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [downloadedTrack] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_DownloadedTrack : (DownloadedTrack) -> Unit {
  /**
   * Extending the function type lets either wrapper stand in for a plain lambda.
   */
  override fun invoke(downloadedTrack: DownloadedTrack): Unit
}
