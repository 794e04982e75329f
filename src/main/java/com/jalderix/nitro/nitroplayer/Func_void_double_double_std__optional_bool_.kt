package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback with three parameters [position], [totalDuration] and [isManuallySeeked] that returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_double_double_std__optional_bool_ : (Double, Double, Boolean?) -> Unit {
  /**
   * isManuallySeeked is null when the native optional is empty, which is different from false.
   */
  override fun invoke(
    position: Double,
    totalDuration: Double,
    isManuallySeeked: Boolean?,
  ): Unit
}
