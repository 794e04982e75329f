/*
 * Wraps a native-side function so that Kotlin code can call it as the download state callback.
 * Each invoke passes its four arguments unchanged to the native invoke_cxx.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__string_std__string_DownloadState_std__optional_DownloadError__cxx
/**
 * The constructor is private, so this proxy is not built by ordinary Kotlin calls. The HybridData
 * it receives holds the link to the native function.
 */
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__string_std__string_DownloadState_std__optional_DownloadError_ {
  // A null error is passed through to native code as it is.
  override operator fun invoke(downloadId: String, trackId: String, state: DownloadState, error: DownloadError?) = invoke_cxx(downloadId, trackId, state, error)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(downloadId: String, trackId: String, state: DownloadState, error: DownloadError?)
}
