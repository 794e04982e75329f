/*
 * Proxies a native function as the track-and-lookahead callback. Both arguments go unchanged to
 * invoke_cxx.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__vector_TrackItem__double_cxx
/**
 * The constructor and its HybridData field are kept from stripping because they are reached by
 * name rather than through Kotlin calls.
 */
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__vector_TrackItem__double {
  override operator fun invoke(tracks: Array<TrackItem>, lookahead: Double) = invoke_cxx(tracks, lookahead)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(tracks: Array<TrackItem>, lookahead: Double)
}
