/*
 * Turns JS calls into blocks that onPlayer runs on the shared TrackPlayerCore, converting results
 * into JS shapes: Ints become Doubles and lists become arrays. Listener methods add to the core's
 * registries with removals, so dispose detaches them. repeatMode and isAndroidAutoConnected read
 * the core directly on the calling thread, so they do not wait for the service to bind.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore

/**
 * The TrackPlayer hybrid object: JS's handle on the application's [TrackPlayerCore]. Each method runs on the
 * player's thread once the playback service is bound, and settles its promise there.
 */
@DoNotStrip
@Keep
class HybridTrackPlayer : HybridTrackPlayerSpec() {

  private val core = TrackPlayerCore.getInstance(
    NitroModules.applicationContext ?: throw IllegalStateException("NitroModules is not initialized")
  )

  /** Removes the listeners this object put on the shared core; JS disposes of it, e.g. when it reloads. */
  private val removals = ArrayList<() -> Unit>()

  override fun dispose() = removals.forEach { it() }

  /**
   * The block has TrackPlayerCore as its receiver, so a bare call inside it such as play() binds
   * to core.play(), not to this object's override. Moving such a call out of the block would make
   * the override call itself.
   */
  private fun <T> onPlayer(block: TrackPlayerCore.() -> T): Promise<T> {
    val promise = Promise<T>()
    core.enqueue {
      try {
        // Any Throwable rejects the promise, so a failing command never escapes into the main
        // looper.
        promise.resolve(core.block())
      } catch (e: Throwable) {
        promise.reject(e)
      }
    }
    return promise
  }

  override val repeatMode: RepeatMode
    get() = core.currentRepeatMode

  override fun isAndroidAutoConnected(): Boolean = core.isAndroidAutoConnected

  /**
   * The core looks for the track in fromPlaylist, then in the loaded playlist, then in any stored
   * playlist. It rejects when none holds the track. An unknown fromPlaylist falls through to the
   * next choices.
   */
  override fun playSong(songId: String, fromPlaylist: String?) = onPlayer { playSong(songId, fromPlaylist) }
  override fun skipToNext() = onPlayer { skipToNext() }
  /**
   * More than 3 seconds into a track, this restarts it. Earlier, it moves to the previous playlist
   * track, or restarts when there is none.
   */
  override fun skipToPrevious() = onPlayer { skipToPrevious() }
  /**
   * The index counts positions in getActualQueue, not in the playlist. An out-of-range index
   * resolves false without changing anything.
   */
  override fun skipToIndex(index: Double) = onPlayer { skipToIndex(index.toInt()) }
  override fun updateTracks(tracks: Array<TrackItem>) = onPlayer { updateTracks(tracks.toList()) }
  override fun playNext(trackId: String) = onPlayer { playNext(trackId) }
  override fun addToUpNext(trackId: String) = onPlayer { addToUpNext(trackId) }
  override fun getCurrentTrackIndex() = onPlayer { currentTrackIndex.toDouble() }
  override fun getActualQueue() = onPlayer { actualQueue().toTypedArray() }
  /**
   * The count is truncated, and a negative count makes take throw, which rejects the promise. With
   * playlist repeat, the list wraps past the playlist's end to its start.
   */
  override fun getNextTracks(count: Double) = onPlayer { upcomingTracks().take(count.toInt()).toTypedArray() }
  override fun getUpNextQueue() = onPlayer { upNextQueue.toTypedArray() }
  override fun getPlayNextQueue() = onPlayer { playNextStack.toTypedArray() }
  /**
   * Resolves false when the id is not in that queue. Otherwise, the player's items after the
   * current one are rebuilt and the temporary-queue listeners are told.
   */
  override fun removeFromUpNext(trackId: String) = onPlayer { removeFromQueue(upNextQueue, trackId) }
  override fun removeFromPlayNext(trackId: String) = onPlayer { removeFromQueue(playNextStack, trackId) }
  override fun clearUpNext() = onPlayer { clearQueue(upNextQueue) }
  override fun clearPlayNext() = onPlayer { clearQueue(playNextStack) }
  override fun play() = onPlayer { play() }
  override fun pause() = onPlayer { pause() }
  override fun seek(position: Double) = onPlayer { seek(position) }
  /**
   * Volume is clamped to 0..1, so 1.5 plays at 1.0 and -0.2 at 0.
   */
  override fun setVolume(volume: Double) = onPlayer { exo.setVolume(volume.toFloat().coerceIn(0f, 1f)) }
  override fun setPlaybackSpeed(speed: Double) = onPlayer { exo.setPlaybackSpeed(speed.toFloat()) }
  override fun getPlaybackSpeed() = onPlayer { exo.getPlaybackSpeed().toDouble() }
  override fun setRepeatMode(mode: RepeatMode) = onPlayer { setRepeatMode(mode) }
  override fun getState() = onPlayer { getState() }
  /**
   * Looks at the current track and the next lookaheadCount tracks (5 until configure sets another
   * count). It keeps only tracks with an empty url, each id once.
   */
  override fun getTracksNeedingUrls() = onPlayer { tracksNeedingUrls(lookaheadCount).toTypedArray() }
  /**
   * Unknown ids are dropped, so the array can be shorter than trackIds.
   */
  override fun getTracksById(trackIds: Array<String>) = onPlayer { trackIds.mapNotNull { findTrack(it) }.toTypedArray() }
  override fun reorderTemporaryTrack(trackId: String, newIndex: Double) = onPlayer { reorderTemporaryTrack(trackId, newIndex.toInt()) }
  override fun configure(config: PlayerConfig) = onPlayer { configure(config) }

  /**
   * Besides registering the callback, the core queues a call that passes it the current track at
   * once if one is playing.
   */
  override fun appStartedWithNotification(callback: (trackItem: TrackItem) -> Unit) {
    core.addAppStartedListener(callback, removals)
  }

  override fun onChangeTrack(callback: (trackItem: TrackItem, reason: Reason?) -> Unit) {
    core.changeTrackListeners.add(callback, removals)
  }

  override fun onPlaybackStateChange(callback: (state: TrackPlayerState, reason: Reason?) -> Unit) {
    core.playbackStateListeners.add(callback, removals)
  }

  override fun onSeek(callback: (position: Double, totalDuration: Double) -> Unit) {
    core.seekListeners.add(callback, removals)
  }

  override fun onPlaybackProgressChange(callback: (position: Double, totalDuration: Double, isManuallySeeked: Boolean?) -> Unit) {
    core.progressListeners.add(callback, removals)
  }

  override fun onTracksNeedUpdate(callback: (tracks: Array<TrackItem>, pointerPosition: Double) -> Unit) {
    core.tracksNeedUpdateListeners.add(callback, removals)
  }

  override fun onTemporaryQueueChange(callback: (upNext: Array<TrackItem>, playNext: Array<TrackItem>) -> Unit) {
    core.temporaryQueueListeners.add(callback, removals)
  }

  override fun onAndroidAutoConnectionChange(callback: (connected: Boolean) -> Unit) {
    core.androidAutoConnectionListeners.add(callback, removals)
  }

  override fun onTimedMetadata(callback: (metadata: TimedMetadata) -> Unit) {
    core.timedMetadataListeners.add(callback, removals)
  }
}
