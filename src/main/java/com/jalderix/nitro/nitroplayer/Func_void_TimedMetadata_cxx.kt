package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [metadata] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_TimedMetadata_cxx
/**
 * Never called from Kotlin; native code constructs this, and mHybridData ties it to its native
 * counterpart.
 */
private constructor(
  private val mHybridData: HybridData,
): Func_void_TimedMetadata {
  override fun invoke(metadata: TimedMetadata): Unit = invoke_cxx(metadata)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(metadata: TimedMetadata): Unit
}
