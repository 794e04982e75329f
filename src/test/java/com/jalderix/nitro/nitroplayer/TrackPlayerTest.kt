package com.jalderix.nitro.nitroplayer

import host.HostCalls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TrackPlayerTest {
  @get:Rule val folder = TemporaryFolder()
  private val js = HostCalls()
  private val calls = mutableListOf<Pair<String, List<Any?>>>()

  init {
    js.callbackListener = { name, args -> synchronized(calls) { calls += name to args } }
  }

  /** A mono 16-bit PCM WAV of [seconds] of a tone. */
  private fun wav(name: String, seconds: Double): String {
    val rate = 8000
    val samples = (rate * seconds).toInt()
    val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
      .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
      .put("data".toByteArray()).putInt(samples * 2)
    repeat(samples) { data.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
    return File(folder.root, name).apply { writeBytes(data.array()) }.toURI().toString()
  }

  private fun track(id: String, url: String) =
    mapOf("id" to id, "title" to "Title $id", "artist" to "A", "album" to "B", "duration" to 2.0, "url" to url)

  private fun playlistOf(vararg tracks: Map<String, Any>): String {
    val id = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    js.value("PlayerQueue.addTracksToPlaylist", id, tracks.toList(), null)
    return id
  }

  private fun callbacks(name: String) = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }

  @Test
  fun playsAPlaylistThroughToTheEnd() {
    js.value("TrackPlayer.onChangeTrack", "callback")
    js.value("TrackPlayer.onPlaybackStateChange", "callback")
    val id = playlistOf(track("t1", wav("a.wav", 1.0)), track("t2", wav("b.wav", 1.0)), track("t3", wav("c.wav", 1.0)))
    js.value("PlayerQueue.loadPlaylist", id, null)
    js.pass(3000)
    assertEquals(listOf("t1", "t2", "t3"), callbacks("TrackPlayer.onChangeTrack").map { (it[0] as Map<*, *>)["id"] })
    assertTrue(listOf("playing", null) in callbacks("TrackPlayer.onPlaybackStateChange"))
    assertEquals("stopped", (js.value("TrackPlayer.getState") as Map<*, *>)["currentState"])
  }
}
