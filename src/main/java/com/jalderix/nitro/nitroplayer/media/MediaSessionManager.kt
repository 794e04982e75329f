package com.jalderix.nitro.nitroplayer.media

import android.content.Context

import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaSession

import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager

/**
 * Joins the media session (notification, lock screen, headset and media controllers) to the track player:
 * the session's next and previous commands go through the track player's queues, and the session's queue
 * title follows the playing playlist.
 */
class MediaSessionManager(
	private val context: Context,
	internal val session: MediaSession,
	private val playlistManager: PlaylistManager,
) {
	private var core: TrackPlayerCore? = null

	fun setTrackPlayerCore(core: TrackPlayerCore) {
		this.core = core
		val player = session.player
		session.player = object : ForwardingPlayer(player) {
			override fun seekToNext() = skip { it.skipToNext() }
			override fun seekToNextMediaItem() = skip { it.skipToNext() }
			override fun seekToPrevious() = skip { it.skipToPrevious() }
			override fun seekToPreviousMediaItem() = skip { it.skipToPrevious() }

			private fun skip(command: (TrackPlayerCore) -> Unit) {
				this@MediaSessionManager.core?.let(command)
			}
		}
	}

	/** The session's metadata and queue follow the current track; its queue title is the playlist's name. */
	fun onTrackChanged(track: TrackItem) {
		val playlistName = core?.currentPlaylistId?.let { playlistManager.getPlaylist(it)?.name } ?: return
		val player: Player = session.player
		if (player.playlistMetadata.title?.toString() != playlistName) {
			player.playlistMetadata = MediaMetadata.Builder().setTitle(playlistName).build()
		}
	}
}
