/*
 * Holds one track's metadata as an immutable data class, so equality, hashing and copy cover all
 * eight properties. The companion's fromCpp builds an instance from those same eight values in the
 * same order.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.AnyMap

/**
 * Represents a track item.
 */
data class TrackItem(
  val id: String,
  val title: String,
  val artist: String,
  val album: String,
  val duration: Double,
  val url: String,
  val artwork: Variant_NullType_String?,
  val extraPayload: AnyMap?
) {
  companion object {
    // Called from native code
    @JvmStatic
    @Keep
    @DoNotStrip
    @Suppress("unused")
    private fun fromCpp(id: String, title: String, artist: String, album: String, duration: Double, url: String, artwork: Variant_NullType_String?, extraPayload: AnyMap?): TrackItem {
      // The arguments pass straight through in constructor order, with no checks or defaults, so
      // nullable artwork and extraPayload stay null.
      return TrackItem(id, title, artist, album, duration, url, artwork, extraPayload)
    }
  }
}
