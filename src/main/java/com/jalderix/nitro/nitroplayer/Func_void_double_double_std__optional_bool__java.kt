package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback with three parameters that returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_double_double_std__optional_bool__java(
  private val function: (
    position: Double,
    totalDuration: Double,
    isManuallySeeked: Boolean?,
  ) -> Unit,
): Func_void_double_double_std__optional_bool_ {
  /**
   * The lambda must handle a null isManuallySeeked, because nothing here maps it to a default such
   * as false.
   */
  override fun invoke(
    position: Double,
    totalDuration: Double,
    isManuallySeeked: Boolean?,
  ): Unit = this.function(position, totalDuration, isManuallySeeked)
}
