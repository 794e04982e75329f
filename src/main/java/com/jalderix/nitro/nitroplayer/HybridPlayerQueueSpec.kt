/*
 * Declares the PlayerQueue surface that the native side binds to. createCxxPart wraps this object
 * in a CxxPart whose external initHybrid builds the HybridData. Implementations such as
 * HybridPlayerQueue override the abstract methods. The private _cxx entry points take native
 * callback wrappers and forward them to the listener methods. The @DoNotStrip and @Keep marks keep
 * these names through code shrinking, because native code reaches them by name over JNI.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * HybridObject for PlayerQueue: the app's playlists and which one the track player plays.
 *
 * Implement this abstract class to create Kotlin-based instances of this HybridObject.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction")
abstract class HybridPlayerQueueSpec: HybridObject() {
  companion object {
    /**
     * The tag is protected in the companion, so subclasses can log with it.
     */
    protected const val TAG = "HybridPlayerQueueSpec"
  }

  @DoNotStrip
  @Keep
  override fun createCxxPart(): HybridPlayerQueueSpec.CxxPart {
    return CxxPart(this)
  }

  @DoNotStrip
  @Keep
  open class CxxPart(javaPart: HybridPlayerQueueSpec): HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun createPlaylist(name: String, description: String?, artwork: String?): Promise<String>
  @DoNotStrip
  @Keep
  abstract fun deletePlaylist(playlistId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun updatePlaylist(playlistId: String, name: String?, description: String?, artwork: String?): Promise<Unit>
  /**
   * Returns a variant, so a missing playlist reaches JS as null rather than as a rejection.
   */
  @DoNotStrip
  @Keep
  abstract fun getPlaylist(playlistId: String): Promise<Variant_NullType_Playlist>
  @DoNotStrip
  @Keep
  abstract fun getAllPlaylists(): Promise<Array<Playlist>>
  @DoNotStrip
  @Keep
  abstract fun getCurrentPlaylistId(): Promise<Variant_NullType_String>
  @DoNotStrip
  @Keep
  abstract fun addTracksToPlaylist(playlistId: String, tracks: Array<TrackItem>, index: Double?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun removeTracksFromPlaylist(playlistId: String, trackIds: Array<String>): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun reorderTrackInPlaylist(playlistId: String, trackId: String, newIndex: Double): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun shufflePlaylist(playlistId: String, options: ShufflePlaylistOptions?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun loadPlaylist(playlistId: String, startIndex: Double?): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun onPlaylistsChanged(callback: (playlists: Array<Playlist>, operation: QueueOperation?) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onPlaylistChanged(callback: (playlistId: String, playlist: Playlist, operation: QueueOperation?) -> Unit)

  // Entry points called from C++ with native callback wrappers
  @DoNotStrip
  @Keep
  private fun onPlaylistsChanged_cxx(callback: Func_void_std__vector_Playlist__std__optional_QueueOperation_) {
    // The wrapper is passed on as it is, since it is already a value of the listener's function
    // type; no conversion happens here.
    this.onPlaylistsChanged(callback)
  }

  @DoNotStrip
  @Keep
  private fun onPlaylistChanged_cxx(callback: Func_void_std__string_Playlist_std__optional_QueueOperation_) {
    this.onPlaylistChanged(callback)
  }

  /**
   * Fixed text, the same for every instance.
   */
  override fun toString(): String {
    return "[HybridObject PlayerQueue]"
  }
}
