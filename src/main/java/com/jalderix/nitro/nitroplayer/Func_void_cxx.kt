package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has no parameters and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void {
  override fun invoke(): Unit = invoke_cxx()

  // Native entry point with no arguments; @FastNative requires it to finish quickly without
  // blocking the thread.
  @DoNotStrip @FastNative private external fun invoke_cxx(): Unit
}
