package com.jalderix.nitro.nitroplayer.media

/**
 * An item of the Android Auto library: a folder to browse or a track to play.
 *
 * @property children The folder's items; null for a folder whose items are loaded on demand.
 */
data class MediaItem(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val iconUrl: String? = null,
    val isPlayable: Boolean = false,
    val children: List<MediaItem>? = null,
)
