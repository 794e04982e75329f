package com.jalderix.nitro.nitroplayer.media

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore

/**
 * The playback service's cast controller: when a Cast session starts, the track playing here goes on on the
 * receiver from the same position and the player here pauses; during the session the track player's play, pause,
 * seek and track changes act on the receiver; when the session ends, the player here takes
 * the receiver's position back and the track player plays on if the receiver was playing.
 */
class CastSessionController(context: Context, private val player: Player) : SessionManagerListener<CastSession>, Player.Listener {
  private val sessionManager = CastContext.getSharedInstance(context).sessionManager
  private var core: TrackPlayerCore? = null
  private var handedOver = false
  private var remotePosition = 0L
  private var remotePlaying = false

  /** The receiver's media client while it plays the track player's tracks: play, pause and seek go there. */
  val remoteMediaClient: RemoteMediaClient? get() = if (handedOver) sessionManager.currentCastSession?.remoteMediaClient else null

  init {
    sessionManager.addSessionManagerListener(this, CastSession::class.java)
    player.addListener(this)
  }

  /** The track player, which takes playback back when the session ends. */
  fun attachCore(core: TrackPlayerCore) {
    this.core = core
  }

  fun release() {
    sessionManager.removeSessionManagerListener(this, CastSession::class.java)
    player.removeListener(this)
  }

  override fun onSessionStarted(session: CastSession, sessionId: String) {
    if (!load(session.remoteMediaClient, player.playWhenReady)) return
    core?.pause()
    handedOver = true
  }

  /** The track changed during the session (skip, playSong, the end of a track): the receiver loads the new one. */
  override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
    remoteMediaClient?.let { load(it, it.isPlaying) }
  }

  private fun load(remote: RemoteMediaClient?, autoplay: Boolean): Boolean {
    val item = player.currentMediaItem ?: return false
    val url = item.localConfiguration?.uri?.toString() ?: return false
    val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
      item.mediaMetadata.title?.let { putString(MediaMetadata.KEY_TITLE, it.toString()) }
      item.mediaMetadata.artist?.let { putString(MediaMetadata.KEY_ARTIST, it.toString()) }
    }
    val media = MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build()
    remote?.load(
      MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(autoplay).setCurrentTime(player.currentPosition).build(),
    )
    return true
  }

  override fun onSessionEnding(session: CastSession) {
    val remote = session.remoteMediaClient ?: return
    remotePosition = remote.approximateStreamPosition
    remotePlaying = remote.isPlaying
  }

  override fun onSessionEnded(session: CastSession, error: Int) {
    if (!handedOver) return
    handedOver = false
    core?.seek(remotePosition / 1000.0)
    if (remotePlaying) core?.play()
  }

  override fun onSessionStarting(session: CastSession) {}
  override fun onSessionStartFailed(session: CastSession, error: Int) {}
  override fun onSessionResuming(session: CastSession, sessionId: String) {}
  override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {}
  override fun onSessionResumeFailed(session: CastSession, error: Int) {}
  override fun onSessionSuspended(session: CastSession, reason: Int) {}
}
