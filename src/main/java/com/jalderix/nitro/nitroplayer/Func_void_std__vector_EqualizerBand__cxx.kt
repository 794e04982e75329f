/*
 * Lets Kotlin call a native function as the equalizer band callback. The band array is passed
 * unchanged to invoke_cxx.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__vector_EqualizerBand__cxx
/**
 * HybridData holds the link to the native function that this proxy calls.
 */
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__vector_EqualizerBand_ {
  override operator fun invoke(bands: Array<EqualizerBand>) = invoke_cxx(bands)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(bands: Array<EqualizerBand>)
}
