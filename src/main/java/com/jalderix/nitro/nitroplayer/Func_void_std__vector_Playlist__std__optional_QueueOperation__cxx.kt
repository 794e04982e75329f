/*
 * Presents a native function as the playlist callback. Invoke hands the playlist array and the
 * nullable operation to the native invoke_cxx.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

import dalvik.annotation.optimization.FastNative

@Suppress("KotlinJniMissingFunction")
// C++ proxy
@DoNotStrip
internal class Func_void_std__vector_Playlist__std__optional_QueueOperation__cxx
@DoNotStrip
private constructor(
  @DoNotStrip private val mHybridData: HybridData
): Func_void_std__vector_Playlist__std__optional_QueueOperation_ {
  // A null operation is forwarded to native code unchanged.
  override operator fun invoke(playlists: Array<Playlist>, operation: QueueOperation?) = invoke_cxx(playlists, operation)

  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(playlists: Array<Playlist>, operation: QueueOperation?)
}
