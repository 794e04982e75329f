package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [connected] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_bool_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_bool {
  override fun invoke(connected: Boolean): Unit = invoke_cxx(connected)

  // The flag crosses JNI as a primitive, so nothing is boxed, but the native call must still
  // return quickly.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(connected: Boolean): Unit
}
