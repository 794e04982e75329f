package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [presetName] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_std__optional_std__variant_nitro__NullType__std__string___java(
  private val function: (presetName: Variant_NullType_String?) -> Unit,
): Func_void_std__optional_std__variant_nitro__NullType__std__string__ {
  /**
   * The lambda receives null and a NullType variant as separate cases and must handle both of
   * them.
   */
  override fun invoke(presetName: Variant_NullType_String?): Unit = this.function(presetName)
}
