package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has two parameters [track] and [reason] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackItem_std__optional_Reason__cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_TrackItem_std__optional_Reason_ {
  // A null reason is forwarded as is, and the native side receives it as an empty optional.
  override fun invoke(track: TrackItem, reason: Reason?): Unit = invoke_cxx(track, reason)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(track: TrackItem, reason: Reason?): Unit
}
