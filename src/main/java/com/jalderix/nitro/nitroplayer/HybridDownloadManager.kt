/*
 * Passes each JS call straight to the process-wide DownloadManagerCore. Downloads, queries of
 * stored tracks and playlists, deletions and storage info are wrapped in Promise.async.
 * Configuration, queue status and per-track state are answered synchronously on the caller's
 * thread. Nullable results become NullType variants so JS receives an explicit null, and counts
 * become Doubles for JS numbers. Every listener is added with removals so dispose takes it off the
 * shared core.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.download.DownloadManagerCore
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager
import kotlin.Function4 as DownloadStateChangeCallback

/**
 * The DownloadManager hybrid object: hands JS calls to the app's DownloadManagerCore.
 */
class HybridDownloadManager : HybridDownloadManagerSpec() {
  /**
   * Construction fails if this object is created before Nitro has an application context. The core
   * obtained with that context is shared with every other holder of it.
   */
  private val context = NitroModules.applicationContext ?: throw IllegalStateException("NitroModules is not initialized")
  private val core = DownloadManagerCore.getInstance(context)

  /** Removes the listeners this object put on the shared download manager; JS disposes of it, e.g. when it reloads. */
  private val removals = ArrayList<() -> Unit>()

  override fun dispose() = removals.forEach { it() }

  override fun configure(config: DownloadConfig) = core.configure(config)

  override fun getConfig(): DownloadConfig = core.config

  override fun downloadTrack(track: TrackItem, playlistId: String?): Promise<String> =
    Promise.async { core.downloadTrack(track, playlistId) }

  /**
   * Only the name, description and artwork come from the stored playlist; the tracks are the ones
   * JS passes. For an id that PlaylistManager doesn't know, say "p1", the core receives
   * Playlist("p1", "p1", null, null, tracks), with the id doubling as the name.
   */
  override fun downloadPlaylist(playlistId: String, tracks: Array<TrackItem>): Promise<Array<String>> =
    Promise.async {
      val playlist = PlaylistManager.getInstance(context).getPlaylist(playlistId)
      core.downloadPlaylist(Playlist(playlistId, playlist?.name ?: playlistId, playlist?.description, playlist?.artwork, tracks))
    }

  override fun cancelDownload(downloadId: String): Promise<Unit> = Promise.async { core.cancelDownload(downloadId) }

  override fun cancelAllDownloads(): Promise<Unit> = Promise.async { core.cancelAll() }

  override fun pauseDownload(downloadId: String): Promise<Unit> = Promise.async { core.pauseDownload(downloadId) }

  override fun pauseAllDownloads(): Promise<Unit> = Promise.async { core.pauseAll() }

  override fun resumeDownload(downloadId: String): Promise<Unit> = Promise.async { core.resumeDownload(downloadId) }

  override fun resumeAllDownloads(): Promise<Unit> = Promise.async { core.resumeAll() }

  override fun retryDownload(downloadId: String): Promise<Unit> = Promise.async { core.retryDownload(downloadId) }

  override fun getActiveDownloads(): Array<DownloadTask> = core.getActiveDownloads()

  /**
   * A missing task comes back as the NullType variant rather than a Kotlin null.
   */
  override fun getDownloadTask(downloadId: String): Variant_NullType_DownloadTask =
    core.getDownloadTask(downloadId)?.let { Variant_NullType_DownloadTask.create(it) } ?: Variant_NullType_DownloadTask.create(NullType)

  override fun getQueueStatus(): DownloadQueueStatus = core.getQueueStatus()

  /**
   * The core's count is converted to Double, the type that JS numbers cross the bridge as.
   */
  override fun syncDownloads(): Promise<Double> = Promise.async { core.syncDownloads().toDouble() }

  override fun getAllDownloadedTracks(): Promise<Array<DownloadedTrack>> = Promise.async { core.getAllDownloadedTracks() }

  override fun getDownloadedTrack(trackId: String): Promise<Variant_NullType_DownloadedTrack> = Promise.async {
    core.getDownloadedTrack(trackId)?.let { Variant_NullType_DownloadedTrack.create(it) } ?: Variant_NullType_DownloadedTrack.create(NullType)
  }

  override fun isTrackDownloaded(trackId: String): Promise<Boolean> = Promise.async { core.isTrackDownloaded(trackId) }

  override fun deleteDownloadedTrack(trackId: String): Promise<Unit> = Promise.async { core.deleteDownloadedTrack(trackId) }

  override fun deleteAllDownloads(): Promise<Unit> = Promise.async { core.deleteAllDownloads() }

  override fun getDownloadState(trackId: String): DownloadState = core.getDownloadState(trackId)

  override fun isDownloading(trackId: String): Boolean = core.isDownloading(trackId)

  override fun getAllDownloadedPlaylists(): Promise<Array<DownloadedPlaylist>> = Promise.async { core.getAllDownloadedPlaylists() }

  override fun isPlaylistDownloaded(playlistId: String): Promise<Boolean> = Promise.async { core.isPlaylistDownloaded(playlistId) }

  override fun isPlaylistPartiallyDownloaded(playlistId: String): Promise<Boolean> =
    Promise.async { core.isPlaylistPartiallyDownloaded(playlistId) }

  override fun getDownloadedPlaylist(playlistId: String): Promise<Variant_NullType_DownloadedPlaylist> = Promise.async {
    core.getDownloadedPlaylist(playlistId)?.let { Variant_NullType_DownloadedPlaylist.create(it) }
      ?: Variant_NullType_DownloadedPlaylist.create(NullType)
  }

  override fun deleteDownloadedPlaylist(playlistId: String): Promise<Unit> = Promise.async { core.deleteDownloadedPlaylist(playlistId) }

  override fun getStorageInfo(): Promise<DownloadStorageInfo> = Promise.async { core.getStorageInfo() }

  /**
   * Progress, state and completion listeners all go to the core's registries with the same
   * removals list. One dispose call therefore detaches all three kinds.
   */
  override fun onDownloadProgress(callback: (progress: DownloadProgress) -> Unit) {
    core.progressListeners.add(callback, removals)
  }

  /**
   * DownloadStateChangeCallback is only an import alias of kotlin.Function4. It is a callback
   * taking two Strings, a DownloadState and a nullable DownloadError.
   */
  override fun onDownloadStateChange(callback: DownloadStateChangeCallback<String, String, DownloadState, DownloadError?, Unit>) {
    core.stateListeners.add(callback, removals)
  }

  override fun onDownloadComplete(callback: (track: DownloadedTrack) -> Unit) {
    core.completeListeners.add(callback, removals)
  }

  /**
   * The setter goes through a core method, while the getter below reads the core's playbackSource
   * property.
   */
  override fun setPlaybackSourcePreference(preference: PlaybackSource) = core.setPlaybackSourcePreference(preference)

  override fun getPlaybackSourcePreference(): PlaybackSource = core.playbackSource

  override fun getLocalPath(trackId: String): Promise<Variant_NullType_String> = Promise.async {
    core.getLocalPath(trackId)?.let { Variant_NullType_String.create(it) } ?: Variant_NullType_String.create(NullType)
  }

  /**
   * This is the same lookup that TrackPlayerCore.playbackUrl makes for each track with a non-empty
   * url when it builds a media item.
   */
  override fun getEffectiveUrl(track: TrackItem): Promise<String> = Promise.async { core.getEffectiveUrl(track) }
}
