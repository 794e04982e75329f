/*
 * Holds five text fields, each of which may be null on its own. fromCpp forwards them in order, so
 * swapping its same-typed parameters would silently mislabel the fields.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents timed metadata from the player
 */
@Keep
@DoNotStrip
data class TimedMetadata(
  val title: String?,
  val artist: String?,
  val album: String?,
  val url: String?,
  val artworkUrl: String?
) {
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(title: String?, artist: String?, album: String?, url: String?, artworkUrl: String?): TimedMetadata {
      return TimedMetadata(title, artist, album, url, artworkUrl)
    }
  }
}
