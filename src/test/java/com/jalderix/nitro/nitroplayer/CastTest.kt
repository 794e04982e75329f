/*
 * Drives the Cast bridge through HostCalls and records every callback it fires in calls. From that
 * list, states picks out the onCastStateChange arguments as [state, device name] pairs.
 * connected() is the shared path to a live session: it starts MainActivity, registers the state
 * callback, configures the receiver application, opens the picker, taps the route and lets 500 ms
 * pass. The playback tests then reach that session through the shared CastContext to see what the
 * receiver was given, and silence() supplies a playable local file.
 */
package com.jalderix.nitro.nitroplayer

import com.google.android.gms.cast.framework.CastContext
import com.telrerio.MainActivity
import host.HostCalls
import host.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CastTest {
  private val js = HostCalls()
  private val calls = ArrayList<Pair<String, List<Any?>>>()
  private val states get() = calls.filter { it.first == "Cast.onCastStateChange" }.map { it.second }

  init {
    // Appends while holding the lock on calls, so a callback arriving on another thread cannot
    // interleave with another append.
    js.callbackListener = { call, args -> synchronized(calls) { calls += call to args } }
  }

  private fun connected() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Registered before configure, so the first recorded state is the "not_connected" that
    // configuring reports, with a null device name until a route is chosen.
    js.value("Cast.onCastStateChange", "callback")
    js.value("Cast.configure", "CC1AD845")
    js.value("Cast.showCastPicker")
    js.tap("Living Room TV")
    js.pass(500)
  }

  @Test
  fun configureFindsTheReceiver() {
    // Before configure no receiver is known. Configuring moves the state to "not_connected"
    // without starting a session.
    assertEquals("no_devices_available", js.value("Cast.getCastState"))
    js.value("Cast.configure", "CC1AD845")
    assertEquals("not_connected", js.value("Cast.getCastState"))
    assertEquals(false, js.value("Cast.isCasting"))
  }

  @Test
  fun pickingTheReceiverConnectsASessionWithIt() {
    connected()
    assertEquals(listOf(listOf("not_connected", null), listOf("connecting", "Living Room TV"), listOf("connected", "Living Room TV")), states)
    assertEquals("connected", js.value("Cast.getCastState"))
    assertEquals(true, js.value("Cast.isCasting"))
    assertEquals("Living Room TV", js.value("Cast.getCastDeviceName"))
  }

  @Test
  fun endCastSessionGoesBackToNotConnected() {
    connected()
    js.value("Cast.endCastSession")
    assertEquals(listOf("not_connected", null), states.last())
    assertEquals(false, js.value("Cast.isCasting"))
    assertEquals(null, js.value("Cast.getCastDeviceName"))
  }

  private fun playerState() = js.value("TrackPlayer.getState") as Map<*, *>

  @Test
  fun playbackGoesToTheReceiverAndComesBack() {
    val playlist = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    js.value("PlayerQueue.addTracksToPlaylist", playlist, listOf(mapOf("id" to "t1", "title" to "Long", "artist" to "A", "album" to "B", "duration" to 60.0, "url" to silence(60))), null)
    js.value("PlayerQueue.loadPlaylist", playlist, null)
    js.pass(300)
    js.value("TrackPlayer.pause")
    js.value("TrackPlayer.seek", 10.0)
    js.pass(100)
    connected()
    val remote = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager.currentCastSession!!.remoteMediaClient!!
    // Handing over keeps the local paused state and the 10 s position on the receiver, to within
    // 10 ms.
    assertEquals(false, remote.isPlaying)
    assertEquals(10.0, remote.approximateStreamPosition / 1000.0, 0.01)
    remote.play()
    js.pass(1000)
    val receiverAt = remote.approximateStreamPosition / 1000.0
    // These callbacks are registered only now, so the first onSeek recorded is the one caused by
    // handing playback back.
    js.value("TrackPlayer.onSeek", "callback")
    js.value("TrackPlayer.onPlaybackStateChange", "callback")
    js.value("Cast.endCastSession")
    js.pass(100)
    val seekTo = calls.first { it.first == "TrackPlayer.onSeek" }.second[0] as Double
    // The local player must resume from the receiver's position, never earlier and less than 0.5 s
    // later. For example, a receiver at 11.0 s allows a seek to anywhere in [11.0, 11.5).
    assertTrue("seek to $seekTo, receiver at $receiverAt", seekTo >= receiverAt && seekTo < receiverAt + 0.5)
    assertTrue(calls.any { it.first == "TrackPlayer.onPlaybackStateChange" && it.second[0] == "playing" })
  }

  @Test
  fun duringASessionTheTrackPlayersControlsActOnTheReceiver() {
    val playlist = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    val tracks = listOf("One", "Two").map { mapOf("id" to it, "title" to it, "artist" to "A", "album" to "B", "duration" to 60.0, "url" to silence(60)) }
    js.value("PlayerQueue.addTracksToPlaylist", playlist, tracks, null)
    js.value("PlayerQueue.loadPlaylist", playlist, null)
    js.value("TrackPlayer.pause")
    connected()
    val session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).sessionManager.currentCastSession!!
    val remote = session.remoteMediaClient!!
    // During a session, play and pause act on the receiver while the local player's state stays
    // "paused".
    js.value("TrackPlayer.play")
    assertEquals(true, remote.isPlaying)
    assertEquals("paused", playerState()["currentState"])
    js.value("TrackPlayer.pause")
    js.value("TrackPlayer.seek", 30.0)
    assertEquals(false, remote.isPlaying)
    assertEquals(30.0, remote.approximateStreamPosition / 1000.0, 0.01)
    // skipToNext changes both the receiver's title and the local current track, yet the local
    // state stays "paused".
    js.value("TrackPlayer.skipToNext")
    js.pass(300)
    assertEquals("Two", session.route.receiver!!.title)
    assertEquals("Two", (playerState()["currentTrack"] as Map<*, *>)["id"])
    assertEquals("paused", playerState()["currentState"])
  }

  @Test
  fun thePickerNeedsAReceiverApplication() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Without Cast.configure the picker is refused with an Outcome.Error whose message mentions
    // "not configured".
    val outcome = js.call("Cast.showCastPicker", emptyList())
    assertTrue(outcome is Outcome.Error && outcome.message!!.contains("not configured"))
  }

  @Test
  fun aCastThatJsDisposedOfHearsNoMoreStates() {
    js.value("Cast.configure", "CC1AD845")
    // After dispose the session still connects, but no state callback is recorded.
    js.value("Cast.dispose")
    connected()
    assertEquals(true, js.value("Cast.isCasting"))
    assertEquals(emptyList<Any?>(), states)
  }
}

/** An 8-bit mono WAV file of [seconds] of silence, as a file URL. */
internal fun silence(seconds: Int): String {
  // One unsigned 8-bit sample per tick at 8000 Hz, so 60 seconds is 480,000 data bytes.
  val bytes = 8000 * seconds
  // The 44-byte RIFF header holds the chunk size (36 + data), a 16-byte PCM format block (format
  // 1, one channel, 8000 Hz, 8000 bytes a second, block align 1, 8 bits), then the data length.
  val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + bytes)
    .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
    .put("data".toByteArray()).putInt(bytes)
  // 0x80 is the midpoint of unsigned 8-bit PCM, so every sample is silent. The temp file is
  // deleted when the JVM exits.
  return File.createTempFile("silence", ".wav").apply { writeBytes(header.array() + ByteArray(bytes) { 0x80.toByte() }); deleteOnExit() }.toURI().toString()
}
