/*
 * Holds the options for shuffling a playlist. keepCurrentTrackFirst is nullable, so absent, true
 * and false are three distinct inputs, and fromCpp copies it unchanged.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class ShufflePlaylistOptions(
  val keepCurrentTrackFirst: Boolean?
) {
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(keepCurrentTrackFirst: Boolean?): ShufflePlaylistOptions {
      return ShufflePlaylistOptions(keepCurrentTrackFirst)
    }
  }
}
