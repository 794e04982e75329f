package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [connected] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_bool : (Boolean) -> Unit {
  /**
   * Takes a primitive Boolean, so connected is never null.
   */
  override fun invoke(connected: Boolean): Unit
}
