/*
 * Binds the core to a running playback service by wrapping the service's player and wiring up the
 * media session, event listener, optional cast controller and equalizer, then starts progress
 * updates before marking the service ready and draining queued commands.
 */
package com.jalderix.nitro.nitroplayer.core

import com.jalderix.nitro.nitroplayer.equalizer.EqualizerCore
import com.jalderix.nitro.nitroplayer.media.MediaSessionManager
import com.jalderix.nitro.nitroplayer.media.NitroPlayerPlaybackService

import androidx.media3.exoplayer.ExoPlayer as PlayerController

/**
 * Initialize from service binder
 */
internal fun TrackPlayerCore.initFromService(binder: NitroPlayerPlaybackService.LocalBinder) {
    exo = ExoPlayerCore(binder.getExoPlayer())
    val manager = MediaSessionManager(context, binder.getSession(), playlistManager)
    manager.setTrackPlayerCore(this)
    mediaSessionManager = manager

    playerListener = TrackPlayerEventListener(this)
    // Relies on exo already being assigned above.
    exo.addListener(playerListener!!)

    binder.getCastController()?.let { controller ->
        this.castSessionController = controller
        controller.attachCore(this)
    }

    // Initialize equalizer
    val audioSessionId = (binder.getExoPlayer() as PlayerController).audioSessionId
    // A zero session id skips equalizer setup, and any exception from initializing it is swallowed
    // so binding still completes.
    if (audioSessionId != 0) {
        try {
            val eq = EqualizerCore.getInstance(context)
            eq.initialize(audioSessionId)
        } catch (e: Exception) {
        }
    }

    playerHandler.postDelayed(progressUpdateRunnable, 1000)

    completeServiceReady()
    startCommandDraining()
}
