package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback with three parameters [playlistId], [playlist] and [operation] that returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_std__string_Playlist_std__optional_QueueOperation_ : (String, Playlist, QueueOperation?) -> Unit {
  /**
   * playlistId and playlist are always supplied, and only operation may be null, meaning an empty
   * optional.
   */
  override fun invoke(
    playlistId: String,
    playlist: Playlist,
    operation: QueueOperation?,
  ): Unit
}
