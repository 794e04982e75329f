package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback with three parameters that returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_std__string_Playlist_std__optional_QueueOperation__java(
  private val function: (
    playlistId: String,
    playlist: Playlist,
    operation: QueueOperation?,
  ) -> Unit,
): Func_void_std__string_Playlist_std__optional_QueueOperation_ {
  /**
   * The lambda must accept a null operation, because this wrapper adds no checks or defaults of
   * its own.
   */
  override fun invoke(
    playlistId: String,
    playlist: Playlist,
    operation: QueueOperation?,
  ): Unit = this.function(playlistId, playlist, operation)
}
