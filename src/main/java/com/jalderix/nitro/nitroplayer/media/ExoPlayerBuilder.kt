/*
 * Assembles a media3 ExoPlayer from fixed settings: a buffering policy, music audio attributes,
 * 15-second skip steps, and a data source stack that sends network reads through
 * AuthAwareHttpDataSourceFactory. The object keeps no state besides its constant. Each call to
 * build returns a new, independent player.
 */
package com.jalderix.nitro.nitroplayer.media

import android.content.Context

import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ShuffleOrder.DefaultShuffleOrder

/**
 * Builds a single ExoPlayer instance configured for NitroPlayer.
 *
 * Remote seeks use [DEFAULT_REMOTE_SKIP_INTERVAL_MS] as the seek back / seek forward increment.
 */
@OptIn(UnstableApi::class)
object ExoPlayerBuilder {

    /** Default skip duration (ms) for remote skip forward/back. */
    const val DEFAULT_REMOTE_SKIP_INTERVAL_MS: Long = 15000L

    /**
     * Every call creates a fresh player, and the caller owns it and is responsible for releasing
     * it.
     */
    fun build(context: Context): ExoPlayer {
        // Passed along with the audio attributes, this lets the player take and give up audio
        // focus by itself.
        val handleAudioFocus = true
        // Keeps CPU and Wi-Fi locks held during playback so streaming continues with the screen
        // off.
        val wakeMode = C.WAKE_MODE_NETWORK
        val handleAudioBecomingNoisy = true
        val seekBackIncrementMs: Long = DEFAULT_REMOTE_SKIP_INTERVAL_MS
        val seekForwardIncrementMs: Long = DEFAULT_REMOTE_SKIP_INTERVAL_MS

        // Playback starts once 2.5 s is buffered, or 5 s after a stall. Loading continues toward
        // 30–120 s ahead. The 30 s kept behind the playhead, cut at a keyframe, lets short
        // back-seeks skip reloading.
        val loadControl =
                DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                                /* minBufferMs= */ 30000,
                                /* maxBufferMs= */ 120000,
                                /* bufferForPlaybackMs= */ 2500,
                                /* bufferForPlaybackAfterRebufferMs= */ 5000
                        )
                        .setBackBuffer(
                                /* backBufferDurationMs= */ 30000,
                                /* retainBackBufferFromKeyframe= */ true
                        )
                        .build()

        val audioAttributes =
                AudioAttributes.Builder()
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build()

        // DefaultDataSource reads local, asset and content URIs itself and hands http(s) URIs to
        // the auth-aware factory.
        val dataSourceFactory =
                DefaultDataSource.Factory(context, AuthAwareHttpDataSourceFactory())

        val mediaSourceFactory =
                DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory)

        // The shuffle order length must match the playlist size, and a new player's playlist is
        // empty, so the length is 0.
        return ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(mediaSourceFactory)
                .setSeekBackIncrementMs(seekBackIncrementMs)
                .setSeekForwardIncrementMs(seekForwardIncrementMs)
                .setAudioAttributes(audioAttributes, handleAudioFocus)
                .setWakeMode(wakeMode)
                .setHandleAudioBecomingNoisy(handleAudioBecomingNoisy)
                .build()
                .apply { setShuffleOrder(DefaultShuffleOrder(/* length= */ 0)) }
    }
}
