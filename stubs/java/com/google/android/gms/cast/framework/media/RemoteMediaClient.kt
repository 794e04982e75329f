// Stand-in for the Google Cast SDK's RemoteMediaClient (play-services-cast-framework, not served here): the
// media channel of a connected session, driving the receiver's player.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaLoadRequestData
import stubs.cast.SimulatedReceiver

class RemoteMediaClient internal constructor(private val receiver: SimulatedReceiver) {
  val isPlaying: Boolean get() = receiver.isPlaying
  val approximateStreamPosition: Long get() = receiver.position

  fun load(request: MediaLoadRequestData) {
    val info = requireNotNull(request.mediaInfo) { "A load request needs its media" }
    receiver.load(info.contentId, info.metadata?.getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE), request.currentTime, request.autoplay)
  }

  fun play() = receiver.setPlaying(true)

  fun pause() = receiver.setPlaying(false)

  fun seek(position: Long) = receiver.seek(position)
}
