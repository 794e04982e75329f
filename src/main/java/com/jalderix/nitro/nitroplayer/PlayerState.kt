/*
 * Holds one snapshot of playback: the track, position, duration, player state, playlist id, index
 * and kind of item playing. The companion's fromCpp rebuilds it field for field, in declaration
 * order.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
data class PlayerState(
  val currentTrack: Variant_NullType_TrackItem?,
  val currentPosition: Double,
  val totalDuration: Double,
  val currentState: TrackPlayerState,
  val currentPlaylistId: Variant_NullType_String?,
  val currentIndex: Double,
  val currentPlayingType: CurrentPlayingType
) {
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(currentTrack: Variant_NullType_TrackItem?, currentPosition: Double, totalDuration: Double, currentState: TrackPlayerState, currentPlaylistId: Variant_NullType_String?, currentIndex: Double, currentPlayingType: CurrentPlayingType): PlayerState {
      return PlayerState(currentTrack, currentPosition, totalDuration, currentState, currentPlaylistId, currentIndex, currentPlayingType)
    }
  }
}
