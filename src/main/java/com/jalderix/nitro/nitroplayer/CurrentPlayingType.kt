package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Where the current track comes from (`PlayerState.currentPlayingType`): nothing, the playlist,
 * the "play next" queue or the "up next" queue.
 */
@Keep
@DoNotStrip
enum class CurrentPlayingType(val value: Int) {
  NOT_PLAYING(0),
  PLAYLIST(1),
  PLAY_NEXT(2),
  UP_NEXT(3);

  companion object
}
