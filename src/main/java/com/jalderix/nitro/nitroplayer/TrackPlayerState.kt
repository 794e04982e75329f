/*
 * Four player states, each tied to a fixed integer value from 0 through 3.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class TrackPlayerState(@DoNotStrip @Keep val value: Int) {
  PAUSED(0),
  PLAYING(1),
  STOPPED(2),
  BUFFERING(3);

  companion object
}
