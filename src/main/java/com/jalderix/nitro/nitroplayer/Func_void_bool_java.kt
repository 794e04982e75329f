package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [connected] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_bool_java(
  private val function: (connected: Boolean) -> Unit,
): Func_void_bool {
  /**
   * Delegates straight to the lambda and passes the value through unchanged.
   */
  override fun invoke(connected: Boolean): Unit = this.function(connected)
}
