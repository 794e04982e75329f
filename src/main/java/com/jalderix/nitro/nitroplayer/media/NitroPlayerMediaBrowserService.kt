package com.jalderix.nitro.nitroplayer.media

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.TrackPlayerState
import com.jalderix.nitro.nitroplayer.core.ListenerRegistry
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The media browser service that Android Auto connects to: it serves the library that JS set (asking JS for
 * children loaded on demand and for search results), and its session takes Android Auto's commands and
 * custom buttons and shows the track player's current track and state.
 */
class NitroPlayerMediaBrowserService : MediaBrowserServiceCompat() {
  private lateinit var session: MediaSessionCompat
  private val core get() = TrackPlayerCore.getInstance(this)
  private var listenerIds = emptyList<Long>()

  override fun onCreate() {
    super.onCreate()
    session = MediaSessionCompat(this, "NitroPlayerMediaBrowser").apply {
      setCallback(object : MediaSessionCompat.Callback() {
        override fun onCustomAction(action: String, extras: Bundle?) = buttonCallbacks.forEach { it(action) }

        override fun onPlay() = core.enqueue { if (core.getCurrentTrack() != null) core.play() else resumptionCallbacks.forEach { it() } }

        override fun onPause() = core.enqueue { core.pause() }

        override fun onSkipToNext() = core.enqueue { core.skipToNext() }

        override fun onSkipToPrevious() = core.enqueue { core.skipToPrevious() }

        override fun onSeekTo(pos: Long) = core.enqueue { core.seek(pos / 1000.0) }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) = core.enqueue { runCatching { core.playSong(mediaId, null) } }
      })
      isActive = true
    }
    sessionToken = session.sessionToken
    instance = this
    listenerIds = listOf(
      core.changeTrackListeners.add { track, _ -> showTrack(track); showState() },
      core.playbackStateListeners.add { _, _ -> showState() },
      core.seekListeners.add { _, _ -> showState() },
    )
    core.enqueue { core.getCurrentTrack()?.let { showTrack(it) } }
    showState()
  }

  override fun onDestroy() {
    instance = null
    core.changeTrackListeners.remove(listenerIds[0])
    core.playbackStateListeners.remove(listenerIds[1])
    core.seekListeners.remove(listenerIds[2])
    session.release()
    super.onDestroy()
  }

  /** Android Auto is connected while it holds the service bound; the track player tells JS. */
  private fun setConnected(connected: Boolean) {
    if (core.isAndroidAutoConnected == connected) return
    core.isAndroidAutoConnected = connected
    core.androidAutoConnectionListeners.forEach { it(connected) }
  }

  override fun onBind(intent: Intent): IBinder? {
    setConnected(true)
    return super.onBind(intent)
  }

  override fun onUnbind(intent: Intent): Boolean {
    setConnected(false)
    return super.onUnbind(intent)
  }

  override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
    val style = if (library?.layoutType == LayoutType.GRID) CONTENT_STYLE_GRID else CONTENT_STYLE_LIST
    return BrowserRoot(ROOT_ID, Bundle().apply {
      putBoolean(SEARCH_SUPPORTED, true)
      putInt(CONTENT_STYLE_BROWSABLE_HINT, style)
      putInt(CONTENT_STYLE_PLAYABLE_HINT, style)
    })
  }

  /**
   * The root's or a folder's items; a folder without items, or one not in the library, asks JS. With no JS
   * loader, an unknown parent gets none (an error).
   */
  override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
    val items = library?.rootItems
    if (parentId == ROOT_ID) return result.sendResult(items.orEmpty().map { it.toBrowserItem() })
    val folder = items?.let { find(it, parentId) }
    if (folder == null && loadChildrenCallbacks.isEmpty()) return result.sendResult(null)
    folder?.children?.let { children -> return result.sendResult(children.map { it.toBrowserItem() }) }
    ask(loadChildrenCallbacks, parentId, result)
  }

  override fun onSearch(query: String, extras: Bundle?, result: Result<List<MediaBrowserCompat.MediaItem>>) =
    ask(searchCallbacks, query, result)

  /** The browse tree changed: Android Auto reloads the root. */
  fun onPlaylistsUpdated() = notifyChildrenChanged(ROOT_ID)

  private fun find(items: List<MediaItem>, id: String): MediaItem? =
    items.firstNotNullOfOrNull { if (it.id == id) it else it.children?.let { children -> find(children, id) } }

  private fun ask(callbacks: ListenerRegistry<(String, String) -> Unit>, key: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
    if (callbacks.isEmpty()) return result.sendResult(emptyList())
    val requestId = "request-${requests.incrementAndGet()}"
    pending[requestId] = result
    result.detach()
    callbacks.forEach { it(key, requestId) }
  }

  private fun showTrack(track: TrackItem) = session.setMetadata(MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.id)
    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album)
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (track.duration * 1000).toLong())
    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, track.artwork?.asSecondOrNull())
    .build())

  /** The track player's state, position and speed, the actions the session handles, and the custom buttons. */
  private fun showState() = core.enqueue {
    val state = when (core.currentPlaybackState()) {
      TrackPlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
      TrackPlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
      TrackPlayerState.BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
      else -> PlaybackStateCompat.STATE_STOPPED
    }
    session.setPlaybackState(PlaybackStateCompat.Builder().apply {
      setActions(ACTIONS)
      setState(state, core.getExo().getCurrentPosition(), core.getExo().getPlaybackSpeed())
      buttons.forEach { button ->
        val icon = resources.getIdentifier(button.icon, "drawable", packageName).takeIf { it != 0 } ?: android.R.drawable.ic_menu_more
        addCustomAction(button.id, button.title, icon)
      }
    }.build())
  }

  /** A custom button of the session, pressed on Android Auto's screen. */
  data class Button(val id: String, val title: String, val icon: String)

  companion object {
    const val ROOT_ID = "__ROOT__"
    private const val SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"
    private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
    private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
    private const val CONTENT_STYLE_LIST = 1
    private const val CONTENT_STYLE_GRID = 2
    private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
      PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
      PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID

    @JvmStatic
    var instance: NitroPlayerMediaBrowserService? = null
      private set
    @Volatile
    var library: MediaLibrary? = null
      private set
    @Volatile
    private var buttons: List<Button> = emptyList()
    val loadChildrenCallbacks = ListenerRegistry<(String, String) -> Unit>()
    val searchCallbacks = ListenerRegistry<(String, String) -> Unit>()
    val buttonCallbacks = ListenerRegistry<(String) -> Unit>()
    val resumptionCallbacks = ListenerRegistry<() -> Unit>()
    private val requests = AtomicLong()
    private val pending = ConcurrentHashMap<String, Result<List<MediaBrowserCompat.MediaItem>>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setLibrary(library: MediaLibrary?) {
      this.library = library
      mainHandler.post { instance?.onPlaylistsUpdated() }
    }

    fun setButtons(buttons: List<Button>) {
      this.buttons = buttons
      mainHandler.post { instance?.showState() }
    }

    /** Delivers JS's items for a load or search request. */
    fun resolve(requestId: String, items: List<MediaItem>) {
      val result = pending.remove(requestId) ?: throw IllegalArgumentException("No pending request '$requestId'")
      mainHandler.post { result.sendResult(items.map { it.toBrowserItem() }) }
    }

    private fun MediaItem.toBrowserItem() = MediaBrowserCompat.MediaItem(
      MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setSubtitle(subtitle)
        .setIconUri(iconUrl?.let { Uri.parse(it) }).build(),
      if (isPlayable) MediaBrowserCompat.MediaItem.FLAG_PLAYABLE else MediaBrowserCompat.MediaItem.FLAG_BROWSABLE,
    )
  }
}
