package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has no parameters and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_java(
  private val function: () -> Unit,
): Func_void {
  /**
   * Runs the wrapped no-argument lambda on the calling thread.
   */
  override fun invoke(): Unit = this.function()
}
