package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * The state of Google Cast, as the Cast SDK reports it.
 */
@DoNotStrip
@Keep
enum class CastState(@DoNotStrip @Keep val value: Int) {
  NO_DEVICES_AVAILABLE(0),
  NOT_CONNECTED(1),
  CONNECTING(2),
  CONNECTED(3);

  companion object
}
