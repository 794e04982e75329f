package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [track] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_TrackItem_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_TrackItem {
  override fun invoke(track: TrackItem): Unit = invoke_cxx(track)

  // Kept and not stripped because native code binds this method by name, so renaming it breaks the
  // binding.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(track: TrackItem): Unit
}
