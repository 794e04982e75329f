package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [metadata] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_TimedMetadata_java(
  private val function: (metadata: TimedMetadata) -> Unit,
): Func_void_TimedMetadata {
  /**
   * Passes metadata unchanged to the wrapped lambda and does not catch anything it throws.
   */
  override fun invoke(metadata: TimedMetadata): Unit = this.function(metadata)
}
