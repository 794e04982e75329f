package com.jalderix.nitro.nitroplayer.core

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C

import com.jalderix.nitro.nitroplayer.AndroidAudioFocusMode

/**
 * Applies `PlayerConfig.androidAudioFocus`: AUTO (or none given) lets the player request audio focus and
 * pause or duck when another app takes it; NONE plays without it.
 */
internal fun TrackPlayerCore.applyAudioFocusMode(mode: AndroidAudioFocusMode?) {
    val attributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()
    exo.player.setAudioAttributes(attributes, mode != AndroidAudioFocusMode.NONE)
}
