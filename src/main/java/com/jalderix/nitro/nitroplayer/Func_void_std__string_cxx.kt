package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [action] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_std__string_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_std__string {
  override fun invoke(action: String): Unit = invoke_cxx(action)

  // Native code binds this by name, hence @DoNotStrip, and @FastNative means the call must not
  // block for long.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(action: String): Unit
}
