package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback that has a single parameter [downloadedTrack] and returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_DownloadedTrack_cxx
private constructor(
  private val mHybridData: HybridData,
): Func_void_DownloadedTrack {
  override fun invoke(downloadedTrack: DownloadedTrack): Unit = invoke_cxx(downloadedTrack)

  // @FastNative keeps the thread runnable during the call, so the native side must return quickly
  // and not block.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(downloadedTrack: DownloadedTrack): Unit
}
