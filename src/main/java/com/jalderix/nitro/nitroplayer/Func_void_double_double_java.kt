package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback with two parameters that returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_double_double_java(
  private val function: (position: Double, totalDuration: Double) -> Unit,
): Func_void_double_double {
  /**
   * The lambda receives position first and then totalDuration, exactly as they arrived.
   */
  override fun invoke(position: Double, totalDuration: Double): Unit = this.function(position, totalDuration)
}
