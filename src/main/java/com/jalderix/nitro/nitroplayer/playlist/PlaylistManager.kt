/*
 * Keeps the app's playlists in memory as immutable Playlist values and edits one by swapping in a
 * modified copy. Each mutator finds the playlist with the private require, builds the copy, stores
 * it through replace and reports it through changed. changed calls the single-playlist listeners
 * first and then hands a snapshot of all playlists to the list listeners. The companion keeps one
 * instance per application context.
 */
package com.jalderix.nitro.nitroplayer.playlist

import android.content.Context

import com.jalderix.nitro.nitroplayer.Playlist
import com.jalderix.nitro.nitroplayer.QueueOperation
import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.Variant_NullType_String
import com.jalderix.nitro.nitroplayer.core.ListenerRegistry

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's playlists, one store per application. Every change tells the listeners of all playlists
 * and those of the changed one.
 */
class PlaylistManager private constructor(val context: Context) {

	/**
	 * Copy-on-write, so the loop in updateTracks iterates a snapshot while replace swaps entries.
	 */
	private val playlists = CopyOnWriteArrayList<Playlist>()
	private val playlistsListeners = ListenerRegistry<(Array<Playlist>, QueueOperation?) -> Unit>()
	private val playlistListeners = ListenerRegistry<(String, Playlist, QueueOperation?) -> Unit>()

	fun addPlaylistsChangeListener(listener: (Array<Playlist>, QueueOperation?) -> Unit): Long = playlistsListeners.add(listener)
	fun addPlaylistChangeListener(listener: (String, Playlist, QueueOperation?) -> Unit): Long = playlistListeners.add(listener)
	fun addPlaylistsChangeListener(listener: (Array<Playlist>, QueueOperation?) -> Unit, removals: MutableList<() -> Unit>): Long = playlistsListeners.add(listener, removals)
	fun addPlaylistChangeListener(listener: (String, Playlist, QueueOperation?) -> Unit, removals: MutableList<() -> Unit>): Long = playlistListeners.add(listener, removals)

	fun getAllPlaylists(): List<Playlist> = playlists.toList()
	fun getPlaylist(playlistId: String): Playlist? = playlists.firstOrNull { it.id == playlistId }

	/**
	 * Searches in list order, so a track held by several playlists comes from the earliest one.
	 */
	fun findTrack(trackId: String): TrackItem? =
		playlists.firstNotNullOfOrNull { playlist -> playlist.tracks.firstOrNull { it.id == trackId } }

	fun createPlaylist(name: String, description: String?, artwork: String?): String {
		// Ids are fresh random UUID strings, and a new playlist starts with no tracks.
		val playlist = Playlist(UUID.randomUUID().toString(), name, description.toVariant(), artwork.toVariant(), emptyArray())
		playlists.add(playlist)
		changed(playlist, QueueOperation.ADD)
		return playlist.id
	}

	fun deletePlaylist(playlistId: String) {
		val playlist = require(playlistId)
		playlists.remove(playlist)
		changed(playlist, QueueOperation.REMOVE)
	}

	/**
	 * A null argument keeps the current value, so a field cannot be set back to null here.
	 */
	fun updatePlaylist(playlistId: String, name: String?, description: String?, artwork: String?) {
		val playlist = require(playlistId)
		replace(
			playlist.copy(
				name = name ?: playlist.name,
				description = description?.toVariant() ?: playlist.description,
				artwork = artwork?.toVariant() ?: playlist.artwork,
			),
			QueueOperation.UPDATE,
		)
	}

	/** Adds [tracks] at [index] (at the end when null). */
	fun addTracks(playlistId: String, tracks: List<TrackItem>, index: Int?) {
		val playlist = require(playlistId)
		val list = playlist.tracks.toMutableList()
		// The index is clamped to 0..size: with 3 tracks, 10 appends and -2 inserts at the front.
		list.addAll((index ?: list.size).coerceIn(0, list.size), tracks)
		replace(playlist.copy(tracks = list.toTypedArray()), QueueOperation.ADD)
	}

	fun removeTracks(playlistId: String, trackIds: List<String>) {
		val playlist = require(playlistId)
		val list = playlist.tracks.toMutableList()
		// Removes every track with a listed id and ignores unknown ids; REMOVE is still reported
		// when nothing matched.
		for (trackId in trackIds) list.removeAll { it.id == trackId }
		replace(playlist.copy(tracks = list.toTypedArray()), QueueOperation.REMOVE)
	}

	fun reorderTrack(playlistId: String, trackId: String, newIndex: Int) {
		val playlist = require(playlistId)
		val list = playlist.tracks.toMutableList()
		val index = list.indexOfFirst { it.id == trackId }
		// This is Kotlin's standard require on a Boolean, not the private lookup, so an unknown
		// track throws IllegalArgumentException.
		require(index >= 0) { "Playlist '$playlistId' has no track '$trackId'" }
		val track = list.removeAt(index)
		// The clamp uses the size after removal: moving the first of 4 tracks to 9 leaves 3
		// others, so it lands at index 3, last.
		list.add(newIndex.coerceIn(0, list.size), track)
		replace(playlist.copy(tracks = list.toTypedArray()), QueueOperation.UPDATE)
	}

	/** Shuffles the playlist; [firstTrackId], when given, stays first. */
	fun shuffle(playlistId: String, firstTrackId: String?) {
		val playlist = require(playlistId)
		// At most one track is pinned. A null or unknown firstTrackId pins none, and all tracks
		// are shuffled.
		val first = playlist.tracks.filter { it.id == firstTrackId }.take(1)
		val rest = playlist.tracks.toMutableList().apply { first.forEach { remove(it) } }.shuffled()
		replace(playlist.copy(tracks = (first + rest).toTypedArray()), QueueOperation.UPDATE)
	}

	/** Tracks with new data (such as the url of a lazy placeholder) replace those of the same id in every playlist. */
	fun updateTracks(tracks: List<TrackItem>) {
		val byId = tracks.associateBy { it.id }
		for (playlist in playlists) {
			// Playlists holding none of the ids are skipped and get no notification.
			if (playlist.tracks.none { it.id in byId }) continue
			replace(playlist.copy(tracks = playlist.tracks.map { byId[it.id] ?: it }.toTypedArray()), QueueOperation.UPDATE)
		}
	}

	private fun require(playlistId: String): Playlist =
		getPlaylist(playlistId) ?: throw IllegalArgumentException("No playlist '$playlistId'")

	private fun replace(playlist: Playlist, operation: QueueOperation) {
		val index = playlists.indexOfFirst { it.id == playlist.id }
		// If the id has gone, the list stays as it is, but listeners are still called with the
		// copy.
		if (index >= 0) playlists[index] = playlist
		changed(playlist, operation)
	}

	private fun changed(playlist: Playlist, operation: QueueOperation) {
		playlistListeners.forEach { it(playlist.id, playlist, operation) }
		notifyPlaylists(operation)
	}

	private fun notifyPlaylists(operation: QueueOperation) {
		// One snapshot array goes to every listener.
		val all = playlists.toTypedArray()
		playlistsListeners.forEach { it(all, operation) }
	}

	private fun String?.toVariant(): Variant_NullType_String? = this?.let { Variant_NullType_String.create(it) }

	companion object {
		@Volatile private var instance: PlaylistManager? = null

		/** The store of this application's process. */
		@JvmStatic
		fun getInstance(context: Context): PlaylistManager = synchronized(this) {
			val app = context.applicationContext
			// A cached instance is reused only for the same application context; otherwise a new,
			// empty manager replaces it.
			instance?.takeIf { it.context === app } ?: PlaylistManager(app).also { instance = it }
		}
	}
}
