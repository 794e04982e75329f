package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [action] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_std__string : (String) -> Unit {
  /**
   * action is never null, and an empty string is still passed to the handler.
   */
  override fun invoke(action: String): Unit
}
