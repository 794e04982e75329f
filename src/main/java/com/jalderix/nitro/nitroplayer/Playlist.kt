/*
 * Holds a playlist's id, name, optional description and artwork, and its tracks. The generated
 * equality compares the tracks array by reference, not by contents.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class Playlist(
  val id: String,
  val name: String,
  val description: Variant_NullType_String?,
  val artwork: Variant_NullType_String?,
  val tracks: Array<TrackItem>
) {
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(id: String, name: String, description: Variant_NullType_String?, artwork: Variant_NullType_String?, tracks: Array<TrackItem>): Playlist {
      return Playlist(id, name, description, artwork, tracks)
    }
  }
}
