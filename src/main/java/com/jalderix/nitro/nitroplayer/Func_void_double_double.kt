package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback with two parameters [position] and [totalDuration] that returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_double_double : (Double, Double) -> Unit {
  /**
   * Both values are primitive doubles, and no range or ordering between them is enforced.
   */
  override fun invoke(position: Double, totalDuration: Double): Unit
}
