package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [action] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_std__string_java(
  private val function: (action: String) -> Unit,
): Func_void_std__string {
  /**
   * Passes action straight to the lambda and does not catch any exception it throws.
   */
  override fun invoke(action: String): Unit = this.function(action)
}
