/*
 * Declares the offline-download contract that native code drives through JNI. A subclass
 * implements configuration, per-track and per-playlist queue control, queries over stored tracks
 * and playlists, storage info, the playback-source preference and URL lookups. Queue-state queries
 * such as getActiveDownloads, getQueueStatus and isDownloading return directly, while most calls
 * that start, change or read stored content return a Promise. Three private _cxx bridges forward
 * native callback objects to the listener methods, and createCxxPart pairs each instance with its
 * native CxxPart.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import kotlin.Function4 as DownloadStateChangeCallback

/**
 * Handles downloading tracks/playlists for offline playback
 */
abstract class HybridDownloadManagerSpec: HybridObject() {

  companion object {
    protected const val TAG = "HybridDownloadManagerSpec"
  }

  // Methods
  // Configuration
  @DoNotStrip
  @Keep
  abstract fun configure(config: DownloadConfig): Unit
  @DoNotStrip
  @Keep
  abstract fun getConfig(): DownloadConfig
  // Track Downloads
  @DoNotStrip
  @Keep
  abstract fun downloadTrack(track: TrackItem, playlistId: String?): Promise<String>
  /**
   * Unlike downloadTrack, the playlist id is required here, the tracks come as an array, and the
   * Promise resolves to an array of strings.
   */
  @DoNotStrip
  @Keep
  abstract fun downloadPlaylist(playlistId: String, tracks: Array<TrackItem>): Promise<Array<String>>
  @DoNotStrip
  @Keep
  abstract fun cancelDownload(downloadId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun cancelAllDownloads(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun pauseDownload(downloadId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun pauseAllDownloads(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun resumeDownload(downloadId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun resumeAllDownloads(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun retryDownload(downloadId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getActiveDownloads(): Array<DownloadTask>
  /**
   * The result is a Variant_NullType_DownloadTask rather than a Kotlin nullable.
   * getDownloadedTrack and getDownloadedPlaylist follow the same pattern, but behind a Promise.
   */
  @DoNotStrip
  @Keep
  abstract fun getDownloadTask(downloadId: String): Variant_NullType_DownloadTask
  @DoNotStrip
  @Keep
  abstract fun getQueueStatus(): DownloadQueueStatus
  // Sync Download State
  @DoNotStrip
  @Keep
  abstract fun syncDownloads(): Promise<Double>
  // Downloaded Content
  @DoNotStrip
  @Keep
  abstract fun getAllDownloadedTracks(): Promise<Array<DownloadedTrack>>
  @DoNotStrip
  @Keep
  abstract fun getDownloadedTrack(trackId: String): Promise<Variant_NullType_DownloadedTrack>
  @DoNotStrip
  @Keep
  abstract fun isTrackDownloaded(trackId: String): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun deleteDownloadedTrack(trackId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun deleteAllDownloads(): Promise<Unit>
  // Download State
  @DoNotStrip
  @Keep
  abstract fun getDownloadState(trackId: String): DownloadState
  @DoNotStrip
  @Keep
  abstract fun isDownloading(trackId: String): Boolean
  // Playlists
  @DoNotStrip
  @Keep
  abstract fun getAllDownloadedPlaylists(): Promise<Array<DownloadedPlaylist>>
  @DoNotStrip
  @Keep
  abstract fun isPlaylistDownloaded(playlistId: String): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun isPlaylistPartiallyDownloaded(playlistId: String): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun getDownloadedPlaylist(playlistId: String): Promise<Variant_NullType_DownloadedPlaylist>
  @DoNotStrip
  @Keep
  abstract fun deleteDownloadedPlaylist(playlistId: String): Promise<Unit>
  // Storage info
  @DoNotStrip
  @Keep
  abstract fun getStorageInfo(): Promise<DownloadStorageInfo>
  // Event listeners
  @DoNotStrip
  @Keep
  abstract fun onDownloadProgress(callback: (progress: DownloadProgress) -> Unit): Unit
  /**
   * Private, so only native code reaches it through JNI. The Func_void_DownloadProgress object is
   * passed straight to onDownloadProgress, so it must be usable as the (DownloadProgress) -> Unit
   * function type; nothing is returned to the caller.
   */
  @DoNotStrip
  @Keep
  private fun onDownloadProgress_cxx(callback: Func_void_DownloadProgress) {
    val result = onDownloadProgress(callback)
  
  }
  /**
   * DownloadStateChangeCallback is kotlin.Function4 renamed by the import. Implementations
   * therefore receive a plain four-argument function taking two Strings, a DownloadState and a
   * DownloadError that may be null.
   */
  @DoNotStrip
  @Keep
  abstract fun onDownloadStateChange(callback: DownloadStateChangeCallback<String, String, DownloadState, DownloadError?, Unit>): Unit
  /**
   * Same bridge for state changes: the native Func object is passed where that Function4 is
   * expected.
   */
  @DoNotStrip
  @Keep
  private fun onDownloadStateChange_cxx(callback: Func_void_std__string_std__string_DownloadState_std__optional_DownloadError_) {
    val result = onDownloadStateChange(callback)
  
  }
  @DoNotStrip
  @Keep
  abstract fun onDownloadComplete(callback: (track: DownloadedTrack) -> Unit): Unit
  /**
   * Bridge for completion listeners, following the same forwarding pattern as the other _cxx
   * methods.
   */
  @DoNotStrip
  @Keep
  private fun onDownloadComplete_cxx(callback: Func_void_DownloadedTrack) {
    val result = onDownloadComplete(callback)
  
  }
  // Playback source preference
  @DoNotStrip
  @Keep
  abstract fun setPlaybackSourcePreference(preference: PlaybackSource): Unit
  @DoNotStrip
  @Keep
  abstract fun getPlaybackSourcePreference(): PlaybackSource
  @DoNotStrip
  @Keep
  abstract fun getLocalPath(trackId: String): Promise<Variant_NullType_String>
  @DoNotStrip
  @Keep
  abstract fun getEffectiveUrl(track: TrackItem): Promise<String>

  // C++ helpers
  open class CxxPart(
    javaPart: HybridDownloadManagerSpec
  ): HybridObject.CxxPart(javaPart) {
    // Declared external, so its body lives in a native library that must be loaded before a
    // CxxPart initializes.
    external override fun initHybrid(): HybridData
  }

  /**
   * Hands this instance to the new CxxPart, linking the Kotlin object with its native counterpart.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * Fixed label that does not depend on any download state.
   */
  override fun toString(): String {
    return "[HybridObject DownloadManager]"
  }
}
