/*
 * Lets Kotlin invoke a native function as the two-queue callback. Invoke forwards the play-next
 * and up-next arrays to invoke_cxx in that order.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__vector_TrackItem__std__vector_TrackItem__cxx
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__vector_TrackItem__std__vector_TrackItem_ {
  override operator fun invoke(playNextQueue: Array<TrackItem>, upNextQueue: Array<TrackItem>) = invoke_cxx(playNextQueue, upNextQueue)

  // The argument order must match invoke, or the two queues would arrive swapped.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(playNextQueue: Array<TrackItem>, upNextQueue: Array<TrackItem>)
}
