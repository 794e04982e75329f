package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [progress] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_DownloadProgress_cxx
/**
 * Private, so only native code creates these; fbjni finds the native peer through the field named
 * mHybridData.
 */
private constructor(
  private val mHybridData: HybridData,
): Func_void_DownloadProgress {
  override fun invoke(progress: DownloadProgress): Unit = invoke_cxx(progress)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(progress: DownloadProgress): Unit
}
