package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback with three parameters that returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_double_double_std__optional_bool__cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_double_double_std__optional_bool_ {
  // The nullable Boolean crosses JNI boxed, so null survives the call and reaches native code as
  // an empty optional.
  override fun invoke(
    position: Double,
    totalDuration: Double,
    isManuallySeeked: Boolean?,
  ): Unit = invoke_cxx(position, totalDuration, isManuallySeeked)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(
    position: Double,
    totalDuration: Double,
    isManuallySeeked: Boolean?,
  ): Unit
}
