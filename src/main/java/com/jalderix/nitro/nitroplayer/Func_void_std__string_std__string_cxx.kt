/*
 * Exposes a native function as a two-string callback. Invoke passes requestId and then parentId
 * straight to the native invoke_cxx.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__string_std__string_cxx
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__string_std__string {
  override operator fun invoke(requestId: String, parentId: String) = invoke_cxx(requestId, parentId)

  // FastNative marks this JNI call for faster dispatch on the Android runtime.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(requestId: String, parentId: String)
}
