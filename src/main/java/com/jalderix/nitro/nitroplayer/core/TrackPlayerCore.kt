package com.jalderix.nitro.nitroplayer.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player

import com.jalderix.nitro.nitroplayer.CurrentPlayingType
import com.jalderix.nitro.nitroplayer.Playlist
import com.jalderix.nitro.nitroplayer.PlayerConfig
import com.jalderix.nitro.nitroplayer.PlayerState
import com.jalderix.nitro.nitroplayer.Reason
import com.jalderix.nitro.nitroplayer.RepeatMode
import com.jalderix.nitro.nitroplayer.TimedMetadata
import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.TrackPlayerState
import com.jalderix.nitro.nitroplayer.Variant_NullType_String
import com.jalderix.nitro.nitroplayer.Variant_NullType_TrackItem
import com.jalderix.nitro.nitroplayer.download.DownloadManagerCore
import com.jalderix.nitro.nitroplayer.media.CastSessionController
import com.jalderix.nitro.nitroplayer.media.MediaSessionManager
import com.jalderix.nitro.nitroplayer.media.NitroPlayerPlaybackService
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The track player: one per application. It binds the playback service, whose ExoPlayer holds the
 * current track and the tracks that follow it: the "play next" stack, then the "up next" queue, then
 * the rest of the playlist. All player work runs on the main thread, through [enqueue]; commands given
 * before the service is bound wait until it is.
 */
class TrackPlayerCore private constructor(val context: Context) {

	enum class TemporaryType { NONE, PLAY_NEXT, UP_NEXT }

	internal lateinit var exo: ExoPlayerCore
	fun getExo(): ExoPlayerCore = exo

	val playlistManager = PlaylistManager.getInstance(context)
	internal var mediaSessionManager: MediaSessionManager? = null
	internal var castSessionController: CastSessionController? = null
	internal var playerListener: TrackPlayerEventListener? = null
	internal val playerHandler = Handler(Looper.getMainLooper())

	// Queue state, touched on the main thread only
	internal var currentTracks: List<TrackItem> = emptyList()
	internal var currentTrackIndex = -1
	internal var currentPlaylistId: String? = null
	internal val playNextStack = mutableListOf<TrackItem>()
	internal val upNextQueue = mutableListOf<TrackItem>()
	internal var currentTemporaryType = TemporaryType.NONE
	internal var previousMediaItem: MediaItem? = null
	internal var currentRepeatMode = RepeatMode.OFF
	internal var lookaheadCount = DEFAULT_LOOKAHEAD
	internal var config: PlayerConfig? = null

	// Recovery state
	internal var consecutiveSourceErrors = 0
	internal var networkRetryCallback: ConnectivityManager.NetworkCallback? = null
	private var rebuildAfterUrlUpdate = false

	private var isManuallySeeked = false
	private var lastEmittedState: Pair<TrackPlayerState, Reason?>? = null
	private var mediaItemSerial = 0L
	internal var isAndroidAutoConnected = false

	// JS listeners
	internal val changeTrackListeners = ListenerRegistry<(TrackItem, Reason?) -> Unit>()
	internal val playbackStateListeners = ListenerRegistry<(TrackPlayerState, Reason?) -> Unit>()
	internal val seekListeners = ListenerRegistry<(Double, Double) -> Unit>()
	internal val progressListeners = ListenerRegistry<(Double, Double, Boolean?) -> Unit>()
	internal val tracksNeedUpdateListeners = ListenerRegistry<(Array<TrackItem>, Double) -> Unit>()
	internal val temporaryQueueListeners = ListenerRegistry<(Array<TrackItem>, Array<TrackItem>) -> Unit>()
	internal val androidAutoConnectionListeners = ListenerRegistry<(Boolean) -> Unit>()
	internal val timedMetadataListeners = ListenerRegistry<(TimedMetadata) -> Unit>()
	internal val appStartedListeners = ListenerRegistry<(TrackItem) -> Unit>()

	// Commands wait here until the service is bound.
	private val pendingCommands = ConcurrentLinkedQueue<() -> Unit>()
	@Volatile private var serviceReady = false

	internal val progressUpdateRunnable: Runnable = object : Runnable {
		override fun run() {
			if (!exo.isPlaying()) return
			val duration = exo.getDuration()
			notifyPlaybackProgress(
				exo.getCurrentPosition() / 1000.0,
				if (duration > 0) duration / 1000.0 else 0.0,
				isManuallySeeked,
			)
			isManuallySeeked = false
			playerHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
		}
	}

	private val jsKeepAlive: PowerManager.WakeLock by lazy {
		(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NitroPlayer:JsKeepAlive")
			.apply { setReferenceCounted(false) }
	}

	private val serviceConnection = object : ServiceConnection {
		override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
			(binder as? NitroPlayerPlaybackService.LocalBinder)?.let { initFromService(it) }
		}

		override fun onServiceDisconnected(name: ComponentName?) {
			serviceReady = false
		}
	}

	init {
		val intent = Intent(context, NitroPlayerPlaybackService::class.java)
			.setAction(NitroPlayerPlaybackService.ACTION_LOCAL_BIND)
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
		playlistManager.addPlaylistChangeListener { playlistId, playlist, _ ->
			enqueue { if (playlistId == currentPlaylistId) syncCurrentPlaylist(playlist) }
		}
	}

	// MARK: - Command queue

	/** Runs [command] on the main thread once the service is bound. */
	internal fun enqueue(command: () -> Unit) {
		if (!serviceReady) {
			pendingCommands.add(command)
			if (!serviceReady) return
			if (!pendingCommands.remove(command)) return
		}
		playerHandler.post(command)
	}

	internal fun completeServiceReady() {
		serviceReady = true
	}

	internal fun startCommandDraining() {
		while (true) {
			val command = pendingCommands.poll() ?: break
			playerHandler.post(command)
		}
	}

	// MARK: - Media items

	internal fun buildMediaItem(track: TrackItem): MediaItem {
		val artwork = track.artwork?.asSecondOrNull()
		return MediaItem.Builder()
			.setMediaId(track.id + MEDIA_ID_SEPARATOR + (++mediaItemSerial))
			// A track without a url is a lazy placeholder: its empty URI keeps it idle until JS gives the url.
			.setUri(if (track.url.isEmpty()) Uri.EMPTY else Uri.parse(playbackUrl(track)))
			.setMediaMetadata(
				MediaMetadata.Builder()
					.setTitle(track.title)
					.setArtist(track.artist)
					.setAlbumTitle(track.album)
					.setArtworkUri(artwork?.let { Uri.parse(it) })
					.build()
			)
			.build()
	}

	/** Where [track] plays from: its downloaded file when the playback-source preference allows, else its url. */
	internal fun playbackUrl(track: TrackItem): String =
		if (track.url.isEmpty()) "" else DownloadManagerCore.getInstance(context).getEffectiveUrl(track)

	fun extractTrackId(mediaId: String): String = mediaId.substringBeforeLast(MEDIA_ID_SEPARATOR)

	/** The temporary tracks still to play, "play next" before "up next"; [currentType] names the queue the current track comes from. */
	internal fun upcomingTemporaries(currentType: TemporaryType = currentTemporaryType): List<TrackItem> {
		val currentId = exoCurrentTrackId()
		val playNext = playNextStack.toMutableList()
		val upNext = upNextQueue.toMutableList()
		when (currentType) {
			TemporaryType.PLAY_NEXT -> playNext.indexOfFirst { it.id == currentId }.takeIf { it >= 0 }?.let { playNext.removeAt(it) }
			TemporaryType.UP_NEXT -> upNext.indexOfFirst { it.id == currentId }.takeIf { it >= 0 }?.let { upNext.removeAt(it) }
			TemporaryType.NONE -> {}
		}
		return playNext + upNext
	}

	/** The tracks that play after the current one, in order. */
	internal fun upcomingTracks(currentType: TemporaryType = currentTemporaryType): List<TrackItem> {
		val upcoming = ArrayList(upcomingTemporaries(currentType))
		upcoming += currentTracks.drop(currentTrackIndex + 1)
		if (currentRepeatMode == RepeatMode.PLAYLIST) {
			// With playlist repeat, the start of the playlist follows its end.
			upcoming += currentTracks.take(currentTrackIndex + 1)
		}
		return upcoming
	}

	private fun exoCurrentTrackId(): String? = exo.getCurrentMediaItem()?.mediaId?.let { extractTrackId(it) }

	internal fun determineCurrentTemporaryType(): TemporaryType {
		val id = exoCurrentTrackId() ?: return TemporaryType.NONE
		return when {
			playNextStack.any { it.id == id } -> TemporaryType.PLAY_NEXT
			upNextQueue.any { it.id == id } -> TemporaryType.UP_NEXT
			else -> TemporaryType.NONE
		}
	}

	/** Index of [trackId] in the playlist, preferring [expectedIndex] when the id stands there. */
	internal fun currentTrackIndexOf(trackId: String, expectedIndex: Int): Int {
		if (currentTracks.getOrNull(expectedIndex)?.id == trackId) return expectedIndex
		return currentTracks.indexOfFirst { it.id == trackId }
	}

	internal fun getCurrentTrack(): TrackItem? {
		val id = exoCurrentTrackId() ?: return null
		return when (currentTemporaryType) {
			TemporaryType.PLAY_NEXT -> playNextStack.firstOrNull { it.id == id }
			TemporaryType.UP_NEXT -> upNextQueue.firstOrNull { it.id == id }
			TemporaryType.NONE -> null
		} ?: currentTracks.getOrNull(currentTrackIndex)?.takeIf { it.id == id }
			?: currentTracks.firstOrNull { it.id == id }
	}

	internal fun applyBackendRepeatMode() {
		// Playlist repeat is done by the queue itself (the start follows the end), so only track
		// repeat reaches the player.
		exo.setRepeatMode(if (currentRepeatMode == RepeatMode.TRACK) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF)
	}

	/** Keeps the current item and puts the upcoming tracks after it. */
	internal fun rebuildQueueFromCurrentPosition() {
		val count = exo.getMediaItemCount()
		if (count == 0) return
		val index = exo.getCurrentMediaItemIndex()
		val upcoming = upcomingTracks()
		// Items that already stand in the right order stay, so the player keeps what it has buffered.
		var kept = 0
		while (index + 1 + kept < count && kept < upcoming.size &&
			extractTrackId(exo.getMediaItemAt(index + 1 + kept).mediaId) == upcoming[kept].id &&
			exo.getMediaItemAt(index + 1 + kept).localConfiguration?.uri?.toString().orEmpty() == playbackUrl(upcoming[kept])
		) kept++
		if (index + 1 + kept < count) exo.removeMediaItems(index + 1 + kept, count)
		if (kept < upcoming.size) exo.addMediaItems(upcoming.drop(kept).map { buildMediaItem(it) })
	}

	/** Plays the playlist from [index] (or only loads it, [play] false), then the temporary queues and the rest of the playlist. */
	internal fun rebuildQueueAndPlayFromIndex(index: Int, play: Boolean = true) {
		val track = currentTracks.getOrNull(index) ?: return
		dropCurrentTemporary()
		currentTrackIndex = index
		playQueueFrom(track, TemporaryType.NONE, play)
	}

	/** A temporary track that plays now has played: it leaves its queue. */
	private fun dropCurrentTemporary() {
		if (currentTemporaryType != TemporaryType.NONE) getCurrentTrack()?.let { (if (currentTemporaryType == TemporaryType.PLAY_NEXT) playNextStack else upNextQueue).remove(it) }
	}

	private fun playQueueFrom(track: TrackItem, type: TemporaryType, play: Boolean) {
		val items = ArrayList<MediaItem>()
		items += buildMediaItem(track)
		previousMediaItem = null
		currentTemporaryType = type
		// upcomingTracks removes the current temporary track by the id of the player's current item,
		// which is still the old one here, so the new one is taken out by hand.
		val upcoming = upcomingTracks(TemporaryType.NONE).toMutableList()
		if (type != TemporaryType.NONE) upcoming.remove(track)
		items += upcoming.map { buildMediaItem(it) }
		exo.setMediaItems(items, true)
		applyBackendRepeatMode()
		exo.prepare()
		if (play) play() else exo.setPlayWhenReady(false)
	}

	/** The playing playlist changed (tracks added, removed, reordered, shuffled or updated). */
	private fun syncCurrentPlaylist(playlist: Playlist) {
		val currentId = currentTracks.getOrNull(currentTrackIndex)?.id
		currentTracks = playlist.tracks.toList()
		currentTrackIndex = currentTracks.indexOfFirst { it.id == currentId }
			.takeIf { it >= 0 } ?: currentTrackIndex.coerceAtMost(currentTracks.size - 1)
		rebuildQueueFromCurrentPosition()
	}

	// MARK: - Lazy urls

	/** The current track and the next [count] ones that have no url yet. */
	internal fun tracksNeedingUrls(count: Int): List<TrackItem> =
		(listOfNotNull(getCurrentTrack()) + upcomingTracks().take(count))
			.filter { it.url.isEmpty() }
			.distinctBy { it.id }

	internal fun checkUpcomingTracksForUrls(count: Int, rebuildAfterPrepare: Boolean = false) {
		if (rebuildAfterPrepare) rebuildAfterUrlUpdate = true
		val needing = tracksNeedingUrls(count)
		if (needing.isNotEmpty()) notifyTracksNeedUpdate(needing, count.toDouble())
	}

	/** Tracks with new data (usually urls for lazy placeholders) replace the tracks of the same id. */
	internal fun updateTracks(tracks: List<TrackItem>) {
		val byId = tracks.associateBy { it.id }
		fun MutableList<TrackItem>.replaceAll() = replaceAll { byId[it.id] ?: it }
		currentTracks = currentTracks.map { byId[it.id] ?: it }
		playNextStack.replaceAll()
		upNextQueue.replaceAll()
		playlistManager.updateTracks(tracks)
		val wasIdle = exo.getPlaybackState() == Player.STATE_IDLE
		for (i in 0 until exo.getMediaItemCount()) {
			val item = exo.getMediaItemAt(i)
			val track = byId[extractTrackId(item.mediaId)] ?: continue
			val uri = item.localConfiguration?.uri?.toString().orEmpty()
			if (playbackUrl(track) != uri) exo.replaceMediaItem(i, buildMediaItem(track))
		}
		if (rebuildAfterUrlUpdate) {
			rebuildAfterUrlUpdate = false
			rebuildQueueFromCurrentPosition()
		}
		if (wasIdle) exo.prepare()
	}

	// MARK: - Playback commands

	internal fun playSong(songId: String, fromPlaylist: String?) {
		val playlist = fromPlaylist?.let { playlistManager.getPlaylist(it) }
			?: currentPlaylistId?.let { playlistManager.getPlaylist(it) }?.takeIf { p -> p.tracks.any { it.id == songId } }
			?: playlistManager.getAllPlaylists().firstOrNull { p -> p.tracks.any { it.id == songId } }
			?: throw IllegalArgumentException("No playlist holds track '$songId'")
		val index = playlist.tracks.indexOfFirst { it.id == songId }
		require(index >= 0) { "Playlist '${playlist.id}' has no track '$songId'" }
		loadPlaylist(playlist, index)
	}

	internal fun loadPlaylist(playlist: Playlist, startIndex: Int) {
		currentPlaylistId = playlist.id
		currentTracks = playlist.tracks.toList()
		rebuildQueueAndPlayFromIndex(startIndex.coerceIn(0, (currentTracks.size - 1).coerceAtLeast(0)))
	}

	// While a Cast session plays the track player's tracks, play, pause and seek go to the receiver and the player here stays paused.
	internal fun play() {
		castSessionController?.remoteMediaClient?.let { it.play(); return }
		when (exo.getPlaybackState()) {
			Player.STATE_IDLE -> exo.prepare()
			Player.STATE_ENDED -> exo.seekToDefaultPosition(exo.getCurrentMediaItemIndex())
		}
		exo.play()
	}

	internal fun pause() {
		castSessionController?.remoteMediaClient?.let { it.pause(); return }
		exo.pause()
	}

	internal fun seek(positionSeconds: Double) {
		castSessionController?.remoteMediaClient?.let { it.seek((positionSeconds * 1000).toLong()); return }
		exo.seekTo((positionSeconds * 1000).toLong())
	}

	internal fun skipToNext() {
		if (!exo.hasNextMediaItem()) rebuildQueueFromCurrentPosition()
		if (exo.hasNextMediaItem()) {
			exo.seekToNext()
			exo.prepare()
		}
	}

	internal fun skipToPrevious() {
		if (exo.getCurrentPosition() > RESTART_THRESHOLD_MS) {
			exo.seekTo(0)
			return
		}
		// From a temporary track, the playlist track before it; from a playlist track, the one before that.
		val target = if (currentTemporaryType == TemporaryType.NONE) currentTrackIndex - 1 else currentTrackIndex
		if (target >= 0) rebuildQueueAndPlayFromIndex(target, exo.getPlayWhenReady()) else exo.seekTo(0)
	}

	/** [index] is a position in [actualQueue]. Temporary tracks skipped over leave their queues. */
	internal fun skipToIndex(index: Int): Boolean {
		val queue = actualQueue()
		if (index !in queue.indices) return false
		val playedCount = currentTrackIndex + 1
		val inserted = queue.size - currentTracks.size
		val play = exo.getPlayWhenReady()
		when {
			index < playedCount -> rebuildQueueAndPlayFromIndex(index, play)
			index < playedCount + inserted -> {
				val currentTemporary = if (currentTemporaryType != TemporaryType.NONE) getCurrentTrack() else null
				if (index == playedCount && currentTemporary != null) {
					exo.seekTo(0)
					return true
				}
				// The current temporary track has played; the ones before the chosen one are skipped.
				dropCurrentTemporary()
				repeat(index - playedCount - (if (currentTemporary != null) 1 else 0)) {
					if (playNextStack.isNotEmpty()) playNextStack.removeAt(0) else upNextQueue.removeAt(0)
				}
				if (playNextStack.isNotEmpty()) playQueueFrom(playNextStack[0], TemporaryType.PLAY_NEXT, play)
				else playQueueFrom(upNextQueue[0], TemporaryType.UP_NEXT, play)
			}
			else -> {
				playNextStack.clear()
				upNextQueue.clear()
				rebuildQueueAndPlayFromIndex(index - inserted, play)
			}
		}
		notifyTemporaryQueueChange()
		return true
	}

	internal fun setRepeatMode(mode: RepeatMode) {
		currentRepeatMode = mode
		applyBackendRepeatMode()
		rebuildQueueFromCurrentPosition()
	}

	internal fun setManuallySeeked(value: Boolean) {
		isManuallySeeked = value
	}

	// MARK: - Temporary queues

	/** A track by id: from the playlist, the temporary queues or any stored playlist. */
	internal fun findTrack(trackId: String): TrackItem? =
		currentTracks.firstOrNull { it.id == trackId }
			?: playNextStack.firstOrNull { it.id == trackId }
			?: upNextQueue.firstOrNull { it.id == trackId }
			?: playlistManager.findTrack(trackId)

	internal fun playNext(trackId: String) {
		val track = findTrack(trackId) ?: throw IllegalArgumentException("Unknown track '$trackId'")
		// The stack's top plays first: the last track given to playNext plays next.
		playNextStack.add(0, track)
		temporaryQueueChanged()
	}

	internal fun addToUpNext(trackId: String) {
		val track = findTrack(trackId) ?: throw IllegalArgumentException("Unknown track '$trackId'")
		upNextQueue.add(track)
		temporaryQueueChanged()
	}

	internal fun removeFromQueue(queue: MutableList<TrackItem>, trackId: String): Boolean {
		val index = queue.indexOfFirst { it.id == trackId }
		if (index < 0) return false
		queue.removeAt(index)
		temporaryQueueChanged()
		return true
	}

	internal fun clearQueue(queue: MutableList<TrackItem>) {
		queue.clear()
		temporaryQueueChanged()
	}

	internal fun reorderTemporaryTrack(trackId: String, newIndex: Int): Boolean {
		val queue = if (playNextStack.any { it.id == trackId }) playNextStack else upNextQueue
		val index = queue.indexOfFirst { it.id == trackId }
		if (index < 0) return false
		val track = queue.removeAt(index)
		queue.add(newIndex.coerceIn(0, queue.size), track)
		temporaryQueueChanged()
		return true
	}

	private fun temporaryQueueChanged() {
		rebuildQueueFromCurrentPosition()
		notifyTemporaryQueueChange()
	}

	/** The playlist up to the current track, the current temporary track, the temporary queues, then the rest. */
	internal fun actualQueue(): List<TrackItem> {
		val queue = ArrayList<TrackItem>(currentTracks.take(currentTrackIndex + 1))
		if (currentTemporaryType != TemporaryType.NONE) getCurrentTrack()?.let { queue += it }
		queue += upcomingTemporaries()
		queue += currentTracks.drop(currentTrackIndex + 1)
		return queue
	}

	// MARK: - State

	internal fun currentPlaybackState(): TrackPlayerState = when {
		exo.isPlaying() -> TrackPlayerState.PLAYING
		exo.getPlaybackState() == Player.STATE_BUFFERING && exo.getPlayWhenReady() -> TrackPlayerState.BUFFERING
		exo.getPlaybackState() == Player.STATE_IDLE || exo.getPlaybackState() == Player.STATE_ENDED -> TrackPlayerState.STOPPED
		else -> TrackPlayerState.PAUSED
	}

	internal fun emitStateChange(reason: Reason? = null) {
		val state = currentPlaybackState()
		if (lastEmittedState == state to reason) return
		notifyPlaybackStateChange(state, reason)
	}

	internal fun recordEmittedState(state: TrackPlayerState, reason: Reason?) {
		lastEmittedState = state to reason
	}

	internal fun getState(): PlayerState {
		val duration = exo.getDuration()
		val type = when {
			getCurrentTrack() == null -> CurrentPlayingType.NOT_PLAYING
			currentTemporaryType == TemporaryType.PLAY_NEXT -> CurrentPlayingType.PLAY_NEXT
			currentTemporaryType == TemporaryType.UP_NEXT -> CurrentPlayingType.UP_NEXT
			else -> CurrentPlayingType.PLAYLIST
		}
		return PlayerState(
			getCurrentTrack()?.let { Variant_NullType_TrackItem.create(it) },
			exo.getCurrentPosition() / 1000.0,
			if (duration > 0) duration / 1000.0 else 0.0,
			currentPlaybackState(),
			currentPlaylistId?.let { Variant_NullType_String.create(it) },
			currentTrackIndex.toDouble(),
			type,
		)
	}

	internal fun startProgressTicks() {
		playerHandler.removeCallbacks(progressUpdateRunnable)
		playerHandler.postDelayed(progressUpdateRunnable, PROGRESS_INTERVAL_MS)
	}

	/** Keeps the CPU, and with it the JS side, awake while playback is wanted. */
	internal fun updateJsKeepAlive() {
		if (exo.getPlayWhenReady()) {
			if (!jsKeepAlive.isHeld) jsKeepAlive.acquire()
		} else if (jsKeepAlive.isHeld) {
			jsKeepAlive.release()
		}
	}

	internal fun configure(config: PlayerConfig) {
		this.config = config
		config.lookaheadCount?.let { lookaheadCount = it.toInt() }
		applyAudioFocusMode(config.androidAudioFocus)
	}

	/** A JS listener for [appStartedWithNotification]: told at once when a track already plays (the app was opened from the notification). */
	internal fun addAppStartedListener(callback: (TrackItem) -> Unit, removals: MutableList<() -> Unit>) {
		appStartedListeners.add(callback, removals)
		enqueue { getCurrentTrack()?.let { track -> callback(track) } }
	}

	companion object {
		const val DEFAULT_LOOKAHEAD = 5
		const val PROGRESS_INTERVAL_MS = 1000L
		const val RESTART_THRESHOLD_MS = 3000L
		private const val MEDIA_ID_SEPARATOR = "::"

		@Volatile private var instance: TrackPlayerCore? = null

		/** The core of this application's process. */
		@JvmStatic
		fun getInstance(context: Context): TrackPlayerCore = synchronized(this) {
			val app = context.applicationContext
			instance?.takeIf { it.context === app } ?: TrackPlayerCore(app).also { instance = it }
		}
	}
}
