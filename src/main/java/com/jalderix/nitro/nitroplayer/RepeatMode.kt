package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the current repeat mode for the player
 * - OFF: No repeating
 * - PLAYLIST: Repeat the entire playlist
 * - TRACK: Repeat the current track
 */
@Keep
@DoNotStrip
enum class RepeatMode(val value: Int) {
  /**
   * Each mode's value is set explicitly, so changing a number changes what value reports.
   */
  OFF(0),
  PLAYLIST(1),
  TRACK(2);

  companion object
}
