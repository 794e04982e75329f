package com.jalderix.nitro.nitroplayer

import android.os.SystemClock
import host.HostCalls
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The JS side of the player tests: calls through the host, the callbacks it got, and audio files to play. */
class PlayerJs(private val dir: File) {
  val host = HostCalls()
  private val calls = mutableListOf<Pair<String, List<Any?>>>()

  init {
    host.callbackListener = { name, args -> synchronized(calls) { calls += name to args } }
  }

  fun call(target: String, vararg args: Any?): Any? = host.value(target, *args)

  fun listen(vararg listeners: String) = listeners.forEach { call(it, "callback") }

  fun callbacks(listener: String): List<List<Any?>> = synchronized(calls) { calls.filter { it.first == listener }.map { it.second } }

  fun changedTrackIds() = callbacks("TrackPlayer.onChangeTrack").map { (it[0] as Map<*, *>)["id"] }

  fun state() = call("TrackPlayer.getState") as Map<*, *>

  fun currentId() = (state()["currentTrack"] as Map<*, *>?)?.get("id")

  fun ids(target: String, vararg args: Any?) = (call(target, *args) as List<*>).map { (it as Map<*, *>)["id"] }

  /** Lets time pass until [done] holds (or [ms] have passed on the main looper's clock, which the player plays by). */
  fun until(ms: Long = 30_000, done: () -> Boolean) {
    val end = SystemClock.uptimeMillis() + ms
    while (!done() && SystemClock.uptimeMillis() < end) host.pass(50)
  }

  /** A mono 16-bit PCM WAV file of [seconds] of a tone, as a file URL. */
  fun wav(name: String, seconds: Double): String {
    val rate = 4000
    val samples = (rate * seconds).toInt()
    val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
      .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
      .put("data".toByteArray()).putInt(samples * 2)
    repeat(samples) { data.putShort((Math.sin(it * 0.3) * 8000).toInt().toShort()) }
    return File(dir, name).apply { writeBytes(data.array()) }.toURI().toString()
  }

  /** A file that no extractor reads: a source that can't load. */
  fun broken(name: String): String = File(dir, name).apply { writeText("not audio") }.toURI().toString()

  fun track(id: String, url: String) =
    mapOf("id" to id, "title" to "Title $id", "artist" to "Artist", "album" to "Album", "duration" to 1.0, "url" to url)

  fun playlist(vararg tracks: Map<String, Any>): String {
    val id = call("PlayerQueue.createPlaylist", "Mix", null, null) as String
    call("PlayerQueue.addTracksToPlaylist", id, tracks.toList(), null)
    return id
  }
}
