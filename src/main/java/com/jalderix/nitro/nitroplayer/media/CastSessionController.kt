package com.jalderix.nitro.nitroplayer.media

import android.content.Context
import androidx.media3.common.Player
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore

/**
 * The playback service's cast controller: when a Cast session starts, the track playing here goes on on the
 * receiver from the same position and the player here pauses; when the session ends, the player here takes
 * the receiver's position back and the track player plays on if the receiver was playing.
 */
class CastSessionController(context: Context, private val player: Player) : SessionManagerListener<CastSession> {
  private val sessionManager = CastContext.getSharedInstance(context).sessionManager
  private var core: TrackPlayerCore? = null
  private var handedOver = false
  private var remotePosition = 0L
  private var remotePlaying = false

  init {
    sessionManager.addSessionManagerListener(this, CastSession::class.java)
  }

  /** The track player, which takes playback back when the session ends. */
  fun attachCore(core: TrackPlayerCore) {
    this.core = core
  }

  fun release() = sessionManager.removeSessionManagerListener(this, CastSession::class.java)

  override fun onSessionStarted(session: CastSession, sessionId: String) {
    val item = player.currentMediaItem ?: return
    val url = item.localConfiguration?.uri?.toString() ?: return
    val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
      item.mediaMetadata.title?.let { putString(MediaMetadata.KEY_TITLE, it.toString()) }
      item.mediaMetadata.artist?.let { putString(MediaMetadata.KEY_ARTIST, it.toString()) }
    }
    val media = MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build()
    session.remoteMediaClient?.load(
      MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(player.playWhenReady).setCurrentTime(player.currentPosition).build(),
    )
    handedOver = true
    core?.pause()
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
