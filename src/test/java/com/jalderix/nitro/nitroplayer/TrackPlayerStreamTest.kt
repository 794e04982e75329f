/*
 * Plays tracks streamed from servers on 127.0.0.1. One is an ICY stream on a raw socket, which
 * checks that the title in its metadata reaches JS as timed metadata. The other is an HttpServer
 * started on a port that first refused connections, which checks that a connection error with no
 * network makes the player wait on a ConnectivityManager callback and retry once the network is
 * validated. Both servers are kept in fields so that the @After method shuts them down even when a
 * test fails.
 */
package com.jalderix.nitro.nitroplayer

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Tracks streamed over HTTP from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class TrackPlayerStreamTest {
  @get:Rule val folder = TemporaryFolder()
  private val js by lazy { PlayerJs(folder.root) }
  private var server: HttpServer? = null
  private var icyServer: ServerSocket? = null

  /** Serves [file] at /stream. */
  private fun serve(file: File, port: Int = 0): Int {
    val audio = file.readBytes()
    val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    http.createContext("/stream") { exchange ->
      exchange.responseHeaders.add("Content-Type", "audio/wav")
      exchange.sendResponseHeaders(200, audio.size.toLong())
      exchange.responseBody.use { it.write(audio) }
    }
    http.start()
    server = http
    return http.address.port
  }

  /** Serves [audio] as an ICY stream (plain socket: the header's name in lower case) whose metadata carries [title]. */
  private fun serveIcy(audio: ByteArray, title: String): Int {
    // Bound to loopback only, with a backlog of 5.
    val socket = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    icyServer = socket
    // Pads the metadata with zeros to a multiple of 16 bytes, because its length is sent as a
    // count of 16-byte blocks. For example, "StreamTitle='Some Artist - Some Song';" is 38 bytes,
    // so it is padded to 48 and sent after a length byte of 3.
    val meta = "StreamTitle='$title';".toByteArray().let { it.copyOf((it.size + 15) / 16 * 16) }
    val body = ByteArrayOutputStream().apply {
      // Cuts the audio into ICY_INTERVAL-byte chunks and follows each full chunk with a metadata
      // block: the title after the first chunk and a zero length byte after the others. A 20 s
      // file of 160044 bytes gives 40 full chunks and a 44-byte tail that has no block after it.
      audio.asList().chunked(ICY_INTERVAL).forEachIndexed { i, chunk ->
        write(chunk.toByteArray())
        if (chunk.size == ICY_INTERVAL) if (i == 0) write(byteArrayOf((meta.size / 16).toByte()) + meta) else write(0)
      }
    }.toByteArray()
    // The daemon thread serves one client at a time until close() in stop makes accept throw;
    // runCatching swallows that, and the loop condition then ends the thread.
    thread(isDaemon = true) {
      while (!socket.isClosed) runCatching {
        socket.accept().use { client ->
          val reader = client.getInputStream().bufferedReader()
          // Discards the request line and headers up to the blank line before replying; orEmpty
          // also ends the loop if the client closes first.
          while (reader.readLine().orEmpty().isNotEmpty()) continue
          // Content-Length covers the body including its metadata blocks, and icy-metaint tells
          // the client how many audio bytes come between blocks.
          client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nicy-metaint: $ICY_INTERVAL\r\n" +
            "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray() + body)
        }
      }
    }
    return socket.localPort
  }

  @After
  fun stop() {
    server?.stop(0)
    icyServer?.close()
  }

  @Test
  fun streamTitlesReachJsAsTimedMetadata() {
    js.listen("TrackPlayer.onTimedMetadata")
    // Removing the "file:" prefix turns the URL from wav back into a path, so the same tone can be
    // sent over the socket.
    val port = serveIcy(File(js.wav("s.wav", 20.0).removePrefix("file:")).readBytes(), "Some Artist - Some Song")
    val id = js.playlist(js.track("radio", "http://127.0.0.1:$port/stream"))
    js.call("TrackPlayer.playSong", "radio", id)
    js.until { js.callbacks("TrackPlayer.onTimedMetadata").isNotEmpty() }
    val metadata = js.callbacks("TrackPlayer.onTimedMetadata").first()[0] as Map<*, *>
    // The streamed title "Some Artist - Some Song" must arrive split into its title and artist
    // parts.
    assertEquals(listOf("Some Song", "Some Artist"), listOf(metadata["title"], metadata["artist"]))
  }

  @Test
  fun aConnectionErrorWithoutANetworkWaitsForOneAndTriesAgain() {
    js.listen("TrackPlayer.onPlaybackStateChange", "TrackPlayer.onChangeTrack")
    val file = File(js.wav("s.wav", 20.0).removePrefix("file:"))
    // A socket bound without listening holds the port, so that a connection is refused and no other socket takes it.
    val held = Socket().apply { bind(InetSocketAddress("127.0.0.1", 0)) }
    val port = held.localPort
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivity.activeNetwork!!
    // Capabilities with nothing set give the active network no internet, so the refused connection
    // counts as an error without a network.
    shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
    val id = js.playlist(js.track("s", "http://127.0.0.1:$port/stream"), js.track("next", js.wav("n.wav", 5.0)))
    js.call("TrackPlayer.playSong", "s", id)
    // Waits up to 30 s for the error state caused by the refused connection.
    js.until(30_000) { listOf("stopped", "error") in js.callbacks("TrackPlayer.onPlaybackStateChange") }
    // The player has registered exactly one network callback to wait on.
    assertEquals(1, shadowOf(connectivity).networkCallbacks.size)
    // The error did not skip ahead: s is still the only track changed to.
    assertEquals(listOf("s"), js.changedTrackIds())
    // Freeing the held port lets serve bind the same port that the track's URL names.
    held.close()
    serve(file, port)
    val validated = ShadowNetworkCapabilities.newInstance().also {
      shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
      shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    // Delivering validated internet capabilities to every registered callback is what starts the
    // retry.
    shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, validated) }
    js.until { "next" in js.changedTrackIds() }
    // s plays to its end after the retry: the next track comes with reason "end", not as a skip.
    assertEquals(listOf("next", "end"), js.callbacks("TrackPlayer.onChangeTrack").last().let { listOf((it[0] as Map<*, *>)["id"], it[1]) })
    // Once the retry has run, no network callback is left registered.
    assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
  }

  companion object {
    /**
     * The number of audio bytes between metadata blocks, sent as icy-metaint and used to cut the
     * body.
     */
    const val ICY_INTERVAL = 4000
  }
}
