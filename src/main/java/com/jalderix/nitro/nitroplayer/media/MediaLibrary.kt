package com.jalderix.nitro.nitroplayer.media

/**
 * Represents a media library with navigation structure.
 *
 * @property layoutType Layout type for rendering items
 *
 * @property rootItems List of [MediaItem] objects.
 *
 * @property appName Optional branding text.
 *
 * @property appIconUrl Optional URL for a custom icon
 */
data class MediaLibrary(
    val layoutType: LayoutType = LayoutType.LIST,
    val rootItems: List<MediaItem> = emptyList(),
    val appName: String? = null,
    val appIconUrl: String? = null,
)
