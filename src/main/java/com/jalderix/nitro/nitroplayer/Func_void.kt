package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has no parameters and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void : () -> Unit {
  override fun invoke(): Unit
}
