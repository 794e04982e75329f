package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [track] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackItem_java(
  private val function: (track: TrackItem) -> Unit,
): Func_void_TrackItem {
  /**
   * Runs the wrapped lambda synchronously on the calling thread and returns when it does.
   */
  override fun invoke(track: TrackItem): Unit = this.function(track)
}
