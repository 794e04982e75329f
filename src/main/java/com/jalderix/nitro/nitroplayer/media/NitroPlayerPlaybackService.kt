package com.jalderix.nitro.nitroplayer.media

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * The playback service: owns the one ExoPlayer and its media session, so that playback goes on in the
 * background and shows in the notification, on the lock screen and to media controllers. The track player
 * binds it with [ACTION_LOCAL_BIND] and gets both through [LocalBinder].
 */
class NitroPlayerPlaybackService : MediaSessionService() {

	inner class LocalBinder : Binder() {
		fun getExoPlayer(): ExoPlayer = player
		fun getSession(): MediaSession = session
		fun getCastController(): CastSessionController? = castController
	}

	private lateinit var player: ExoPlayer
	private lateinit var session: MediaSession
	private var castController: CastSessionController? = null
	private val binder = LocalBinder()

	override fun onCreate() {
		super.onCreate()
		player = ExoPlayerBuilder.build(this)
		session = MediaSession.Builder(this, player).build()
		castController = CastSessionController(this, player)
	}

	override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = session

	override fun onBind(intent: Intent?): IBinder? =
		if (intent?.action == ACTION_LOCAL_BIND) binder else super.onBind(intent)

	override fun onDestroy() {
		castController?.release()
		session.release()
		player.release()
		super.onDestroy()
	}

	companion object {
		const val ACTION_LOCAL_BIND = "com.jalderix.nitro.nitroplayer.action.LOCAL_BIND"
	}
}
