package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin-implemented callback that has two parameters [state] and [reason] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackPlayerState_std__optional_Reason__java(
  private val function: (state: TrackPlayerState, reason: Reason?) -> Unit,
): Func_void_TrackPlayerState_std__optional_Reason_ {
  /**
   * Calls the lambda synchronously, so anything it throws propagates to whoever invoked this
   * callback.
   */
  override fun invoke(state: TrackPlayerState, reason: Reason?): Unit = this.function(state, reason)
}
