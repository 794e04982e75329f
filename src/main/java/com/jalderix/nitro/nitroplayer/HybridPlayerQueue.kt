/*
 * Serves playlist editing to JS by running every request through onPlayer. Requests are applied in
 * order with playback commands on the track player's main-thread queue, and wait there while the
 * playback service is still unbound. TrackPlayerCore listens to PlaylistManager. When the edited
 * playlist is the one it plays, it resynchronises its queue in a later enqueued step, keeping the
 * current track where it can. Nullable answers become NullType variants for JS.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager

/**
 * The PlayerQueue hybrid object: creates and changes the app's playlists ([PlaylistManager]) and loads one
 * into the track player. A change to the playing playlist reaches the player's queue.
 */
@DoNotStrip
@Keep
class HybridPlayerQueue : HybridPlayerQueueSpec() {

  private val context = NitroModules.applicationContext ?: throw IllegalStateException("NitroModules is not initialized")
  private val core = TrackPlayerCore.getInstance(context)
  private val playlists = PlaylistManager.getInstance(context)

  /** Removes the listeners this object put on the shared playlists; JS disposes of it, e.g. when it reloads. */
  private val removals = ArrayList<() -> Unit>()

  override fun dispose() = removals.forEach { it() }

  /** Runs [block] on the player's thread, where the playlists and the queue change together. */
  private fun <T> onPlayer(block: () -> T): Promise<T> {
    val promise = Promise<T>()
    // A Throwable of any kind, not only an Exception, rejects the promise. A failing edit
    // therefore cannot escape into the main looper.
    core.enqueue {
      try {
        promise.resolve(block())
      } catch (e: Throwable) {
        promise.reject(e)
      }
    }
    return promise
  }

  override fun createPlaylist(name: String, description: String?, artwork: String?) =
    onPlayer { playlists.createPlaylist(name, description, artwork) }

  override fun deletePlaylist(playlistId: String) = onPlayer { playlists.deletePlaylist(playlistId) }

  override fun updatePlaylist(playlistId: String, name: String?, description: String?, artwork: String?) =
    onPlayer { playlists.updatePlaylist(playlistId, name, description, artwork) }

  override fun getPlaylist(playlistId: String) = onPlayer {
    playlists.getPlaylist(playlistId)?.let { Variant_NullType_Playlist.create(it) } ?: Variant_NullType_Playlist.create(NullType)
  }

  override fun getAllPlaylists() = onPlayer { playlists.getAllPlaylists().toTypedArray() }

  override fun getCurrentPlaylistId() = onPlayer {
    core.currentPlaylistId?.let { Variant_NullType_String.create(it) } ?: Variant_NullType_String.create(NullType)
  }

  /**
   * A null index is passed on as null; a given one is truncated, so 2.8 becomes 2.
   */
  override fun addTracksToPlaylist(playlistId: String, tracks: Array<TrackItem>, index: Double?) =
    onPlayer { playlists.addTracks(playlistId, tracks.toList(), index?.toInt()) }

  override fun removeTracksFromPlaylist(playlistId: String, trackIds: Array<String>) =
    onPlayer { playlists.removeTracks(playlistId, trackIds.toList()) }

  override fun reorderTrackInPlaylist(playlistId: String, trackId: String, newIndex: Double) =
    onPlayer { playlists.reorderTrack(playlistId, trackId, newIndex.toInt()) }

  /** With `keepCurrentTrackFirst`, the track playing from this playlist stays first. */
  override fun shufflePlaylist(playlistId: String, options: ShufflePlaylistOptions?) = onPlayer {
    // The current track stays first only when this playlist is the loaded one. The id is taken
    // from currentTracks at currentTrackIndex, which still names the playlist track while a
    // temporary track plays. It is null when the index is -1.
    val keepFirst = options?.keepCurrentTrackFirst == true && core.currentPlaylistId == playlistId
    val currentId = if (keepFirst) core.currentTracks.getOrNull(core.currentTrackIndex)?.id else null
    playlists.shuffle(playlistId, currentId)
  }

  override fun loadPlaylist(playlistId: String, startIndex: Double?) = onPlayer {
    // An unknown id rejects the promise.
    val playlist = playlists.getPlaylist(playlistId) ?: throw IllegalArgumentException("No playlist '$playlistId'")
    // A missing start index means 0. TrackPlayerCore.loadPlaylist clamps the index, so 9 on a
    // four-track playlist starts at index 3.
    core.loadPlaylist(playlist, startIndex?.toInt() ?: 0)
  }

  override fun onPlaylistsChanged(callback: (playlists: Array<Playlist>, operation: QueueOperation?) -> Unit) {
    playlists.addPlaylistsChangeListener(callback, removals)
  }

  override fun onPlaylistChanged(callback: (playlistId: String, playlist: Playlist, operation: QueueOperation?) -> Unit) {
    playlists.addPlaylistChangeListener(callback, removals)
  }
}
