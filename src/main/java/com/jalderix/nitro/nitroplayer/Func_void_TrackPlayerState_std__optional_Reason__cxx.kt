package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has two parameters [state] and [reason] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackPlayerState_std__optional_Reason__cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_TrackPlayerState_std__optional_Reason_ {
  // Both arguments go straight to native code, and a null reason stands for an empty optional
  // rather than an error.
  override fun invoke(state: TrackPlayerState, reason: Reason?): Unit = invoke_cxx(state, reason)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(state: TrackPlayerState, reason: Reason?): Unit
}
