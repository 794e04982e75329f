package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin-implemented callback that has two parameters [track] and [reason] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackItem_std__optional_Reason__java(
  private val function: (track: TrackItem, reason: Reason?) -> Unit,
): Func_void_TrackItem_std__optional_Reason_ {
  /**
   * The lambda must accept a null reason, because this wrapper substitutes no default value.
   */
  override fun invoke(track: TrackItem, reason: Reason?): Unit = this.function(track, reason)
}
