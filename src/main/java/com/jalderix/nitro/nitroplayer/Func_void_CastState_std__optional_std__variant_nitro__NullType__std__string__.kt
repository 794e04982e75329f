package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has two parameters [state] and [deviceName] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_CastState_std__optional_std__variant_nitro__NullType__std__string__ : (CastState, Variant_NullType_String?) -> Unit {
  override fun invoke(state: CastState, deviceName: Variant_NullType_String?): Unit
}
