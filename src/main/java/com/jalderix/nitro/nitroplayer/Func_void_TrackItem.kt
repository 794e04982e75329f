package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [track] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_TrackItem : (TrackItem) -> Unit {
  /**
   * Extends the Kotlin function type, so callers can invoke it like a lambda.
   */
  override fun invoke(track: TrackItem): Unit
}
