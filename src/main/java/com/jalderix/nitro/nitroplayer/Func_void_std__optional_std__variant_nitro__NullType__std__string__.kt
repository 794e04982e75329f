package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [presetName] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_std__optional_std__variant_nitro__NullType__std__string__ : (Variant_NullType_String?) -> Unit {
  /**
   * There are two empty states: null for an absent optional, or a variant holding NullType.
   */
  override fun invoke(presetName: Variant_NullType_String?): Unit
}
