/*
 * Wraps a Media3 Player and mostly forwards calls one to one. Its own logic keeps a current item
 * whose URI equals Uri.EMPTY from loading. setMediaItems and holdLazyCurrent stop the player when
 * such an item is current and the state is not 1. prepare does nothing for such an item.
 */
package com.jalderix.nitro.nitroplayer.core

import android.net.Uri

import androidx.media3.common.MediaItem.LocalConfiguration
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Player.Listener as PlayerListener

/**
 * Thin wrapper around the player.
 */
class ExoPlayerCore(internal val player: Player) {

	fun addMediaItems(items: List<MediaItem>) = player.addMediaItems(items)
	fun setMediaItems(items: List<MediaItem>, resetPosition: Boolean = false) {
		player.setMediaItems(items, resetPosition)
		// Runs right after the list is replaced, so a placeholder that becomes current is stopped
		// before playback can start.
		holdLazyCurrent()
	}

	/**
	 * Lazy placeholder tracks carry an empty URI; such a current item is kept idle.
	 */
	private fun isLazyCurrent(): Boolean {
		val localConfiguration: LocalConfiguration? = player.currentMediaItem?.localConfiguration
		// A missing current item or a missing localConfiguration yields null, which is not equal
		// to Uri.EMPTY, so this returns false.
		return localConfiguration?.uri == Uri.EMPTY
	}

	fun holdLazyCurrent() {
		// playback state 1 is idle
		if (isLazyCurrent() && player.playbackState != 1) {
			player.stop()
		}
	}
	fun seekToDefaultPosition(index: Int) = player.seekToDefaultPosition(index)
	fun seekTo(positionMs: Long) = player.seekTo(positionMs)
	fun prepare() {
		// The player stays idle until a real item is current and prepare is called again.
		if (isLazyCurrent()) return
		player.prepare()
	}
	fun play() = player.play()
	fun pause() = player.pause()
	fun setPlayWhenReady(value: Boolean) { player.playWhenReady = value }
	fun setVolume(volume: Float) { player.setVolume(volume) }
	fun setPlaybackSpeed(speed: Float) { player.setPlaybackSpeed(speed) }
	fun setRepeatMode(mode: Int) { player.setRepeatMode(mode) }
	fun getCurrentPosition(): Long = player.currentPosition
	fun getDuration(): Long = player.duration
	fun getPlaybackState(): Int = player.playbackState
	fun getPlayWhenReady(): Boolean = player.playWhenReady
	fun isPlaying(): Boolean = player.isPlaying
	/**
	 * Read from playbackParameters because Player has no direct speed getter.
	 */
	fun getPlaybackSpeed(): Float = player.playbackParameters.speed
	fun getCurrentMediaItem(): MediaItem? = player.currentMediaItem
	fun getCurrentMediaItemIndex(): Int = player.currentMediaItemIndex
	fun getMediaItemAt(index: Int): MediaItem = player.getMediaItemAt(index)
	fun getMediaItemCount(): Int = player.mediaItemCount
	fun addListener(listener: PlayerListener) = player.addListener(listener)
	fun removeListener(listener: PlayerListener) = player.removeListener(listener)
	fun seekToNext() = player.seekToNextMediaItem()
	fun hasNextMediaItem(): Boolean = player.hasNextMediaItem()
	fun clearMediaItems() = player.clearMediaItems()
	fun removeMediaItems(fromIndex: Int, toIndex: Int) = player.removeMediaItems(fromIndex, toIndex)
	/**
	 * Unlike setMediaItems, this and addMediaItems do not run holdLazyCurrent afterwards.
	 */
	fun replaceMediaItem(index: Int, item: MediaItem) = player.replaceMediaItem(index, item)

}
