// A Google Cast receiver device (a TV or speaker on the network; a device: plain stand-in). The MediaRouter
// stand-in finds it as a route. It runs the receiver application that a session launches, and plays the media
// loaded on it: the content URL, whether it plays, and its position advancing on the clock while it plays.
package stubs.cast

import android.os.SystemClock

class SimulatedReceiver(val deviceId: String, val friendlyName: String) {
  var runningAppId: String? = null
    private set
  var contentUrl: String? = null
    private set
  var title: String? = null
    private set
  var isPlaying = false
    private set
  private var positionMs = 0L
  private var playingSince = 0L

  val position: Long get() = positionMs + if (isPlaying) SystemClock.uptimeMillis() - playingSince else 0L

  fun launch(appId: String) {
    runningAppId = appId
  }

  /** Stopping the receiver application drops what it played. */
  fun stopApp() {
    runningAppId = null
    contentUrl = null
    title = null
    isPlaying = false
    positionMs = 0L
  }

  fun load(url: String, title: String?, startMs: Long, autoplay: Boolean) {
    check(runningAppId != null) { "No receiver application is running on $friendlyName" }
    contentUrl = url
    this.title = title
    positionMs = startMs
    setPlaying(autoplay)
  }

  fun setPlaying(playing: Boolean) {
    positionMs = position
    playingSince = SystemClock.uptimeMillis()
    isPlaying = playing && contentUrl != null
  }

  fun seek(ms: Long) {
    positionMs = ms
    playingSince = SystemClock.uptimeMillis()
  }
}
