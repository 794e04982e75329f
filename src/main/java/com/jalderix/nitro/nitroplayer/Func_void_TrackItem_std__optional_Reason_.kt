package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has two parameters [track] and [reason] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_TrackItem_std__optional_Reason_ : (TrackItem, Reason?) -> Unit {
  /**
   * A null reason means the native optional was empty.
   */
  override fun invoke(track: TrackItem, reason: Reason?): Unit
}
