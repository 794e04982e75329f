// Stand-in for the Google Cast SDK's device and media descriptions (play-services-cast, not served here):
// CastDevice, MediaInfo, MediaMetadata, MediaLoadRequestData and CastMediaControlIntent, with the members the
// cast code calls.
package com.google.android.gms.cast

class CastDevice internal constructor(val deviceId: String, val friendlyName: String)

class MediaMetadata(val mediaType: Int) {
  private val strings = HashMap<String, String>()

  fun putString(key: String, value: String) {
    strings[key] = value
  }

  fun getString(key: String): String? = strings[key]

  companion object {
    const val MEDIA_TYPE_MUSIC_TRACK = 3
    const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
    const val KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST"
  }
}

class MediaInfo private constructor(val contentId: String, val streamType: Int, val metadata: MediaMetadata?) {
  class Builder(private val contentId: String) {
    private var streamType = STREAM_TYPE_BUFFERED
    private var metadata: MediaMetadata? = null
    fun setStreamType(type: Int) = apply { streamType = type }
    fun setMetadata(metadata: MediaMetadata) = apply { this.metadata = metadata }
    fun build() = MediaInfo(contentId, streamType, metadata)
  }

  companion object {
    const val STREAM_TYPE_BUFFERED = 1
  }
}

class MediaLoadRequestData private constructor(val mediaInfo: MediaInfo?, val autoplay: Boolean, val currentTime: Long) {
  class Builder {
    private var mediaInfo: MediaInfo? = null
    private var autoplay = true
    private var currentTime = 0L
    fun setMediaInfo(info: MediaInfo) = apply { mediaInfo = info }
    fun setAutoplay(autoplay: Boolean) = apply { this.autoplay = autoplay }
    fun setCurrentTime(ms: Long) = apply { currentTime = ms }
    fun build() = MediaLoadRequestData(mediaInfo, autoplay, currentTime)
  }
}

object CastMediaControlIntent {
  /** The route category of devices that can run the receiver application [applicationId]. */
  @JvmStatic
  fun categoryForCast(applicationId: String) = "com.google.android.gms.cast.CATEGORY_CAST/$applicationId"
}
