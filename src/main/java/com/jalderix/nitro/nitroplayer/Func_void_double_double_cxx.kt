package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback with two parameters that returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_double_double_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_double_double {
  // position and totalDuration are forwarded in this order, so swapping them at either end would
  // silently mix them up.
  override fun invoke(position: Double, totalDuration: Double): Unit = invoke_cxx(position, totalDuration)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(position: Double, totalDuration: Double): Unit
}
