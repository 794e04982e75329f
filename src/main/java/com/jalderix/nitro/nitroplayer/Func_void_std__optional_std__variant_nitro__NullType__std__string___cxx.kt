package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [presetName] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_std__optional_std__variant_nitro__NullType__std__string___cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_std__optional_std__variant_nitro__NullType__std__string__ {
  // Forwarded unchanged, so an absent value (null) and an explicit null (a NullType variant) stay
  // distinct on the native side.
  override fun invoke(presetName: Variant_NullType_String?): Unit = invoke_cxx(presetName)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(presetName: Variant_NullType_String?): Unit
}
