/*
 * Lets Kotlin call a callback that lives in native code: invoke passes its three arguments
 * unchanged to the native invoke_cxx, which runs against the native object held by mHybridData.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A callback with three parameters that returns Unit.
 * This can be passed by C++ code.
 */
@Keep
@DoNotStrip
internal class Func_void_std__string_Playlist_std__optional_QueueOperation__cxx
/**
 * The constructor is private, so native code creates these instances and supplies the HybridData.
 */
private constructor(
  private val mHybridData: HybridData,
): Func_void_std__string_Playlist_std__optional_QueueOperation_ {
  override fun invoke(
    playlistId: String,
    playlist: Playlist,
    operation: QueueOperation?,
  ): Unit = invoke_cxx(playlistId, playlist, operation)

  // FastNative makes the JNI call quicker but is meant for short native methods that do not block.
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(
    playlistId: String,
    playlist: Playlist,
    operation: QueueOperation?,
  ): Unit
}
