package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has two parameters [state] and [reason] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_TrackPlayerState_std__optional_Reason_ : (TrackPlayerState, Reason?) -> Unit {
  /**
   * reason may be null even when state is set, so handlers have to check it.
   */
  override fun invoke(state: TrackPlayerState, reason: Reason?): Unit
}
