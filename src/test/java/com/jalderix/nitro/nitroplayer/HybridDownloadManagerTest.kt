/*
 * Runs the DownloadManager bridge against MediaFileServer, which serves WAV files written to a
 * temporary folder. The server can be throttled to a byte rate, so a download lasts long enough to
 * pause or cancel. Tests call members by name through call(), poll with waitUntil while js.pass
 * lets time go by, and read results through task(), stateOf() and the callbacks that named()
 * selects. Finished states are always awaited rather than read once. After each test, all
 * downloads are cancelled and the servers stopped, so no transfer carries into the next test. The
 * last test builds a second DownloadManagerCore over the same app to see what it reloads.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.nitroplayer.download.DownloadManagerCore
import com.telrerio.MainApplication
import host.HostCalls
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.mediafiles.MediaFileServer
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HybridDownloadManagerTest {
  @get:Rule val folder = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  private val callbacks = mutableListOf<Pair<String, List<Any?>>>()
  private val servers = mutableListOf<MediaFileServer>()

  init {
    // Keys each callback by the member name after the dot, such as "onDownloadComplete". It holds
    // the list's lock, as named() does when reading, so appends from other threads never overlap a
    // read.
    js.callbackListener = { target, args -> synchronized(callbacks) { callbacks += target.substringAfter('.') to args } }
  }

  /**
   * Set by serve() to the folder of the most recent server; the byte comparisons read source files
   * from it.
   */
  private lateinit var files: File

  @After
  fun stop() {
    // Cancels anything still queued before the servers are stopped.
    js.call("DownloadManager.cancelAllDownloads", emptyList())
    servers.forEach { it.stop() }
  }

  /** A server of two audio files, a.wav and b.wav, of [size] bytes each, sent at [rate] bytes a second (0: at once). */
  private fun serve(size: Int = 48_044, rate: Long = 0): MediaFileServer {
    // A new folder for each call, so a test that serves twice leaves files pointing at the second
    // one.
    files = folder.newFolder()
    // Seeds 0 and 1 give a.wav and b.wav different contents, so a stored file can be matched to
    // its source.
    listOf("a", "b").forEachIndexed { i, name -> File(files, "$name.wav").writeBytes(wav(size, i)) }
    // The server is recorded so that stop() shuts it down.
    return MediaFileServer(files, 0, rate).start().also { servers += it }
  }

  private fun wav(size: Int, seed: Int): ByteArray {
    // size includes the 44-byte header, so the default 48_044 carries 48,000 data bytes. That is
    // three seconds of 16-bit mono at 8000 Hz, matching the duration given in track().
    val data = size - 44
    val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
      .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
      .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(data).array()
    // Byte i is i × (seed + 3) mod 251, a pattern that differs by seed and repeats only every 251
    // bytes.
    return header + ByteArray(data) { ((it * (seed + 3)) % 251).toByte() }
  }

  private fun track(id: String, url: String) = mapOf("id" to id, "title" to "Title $id", "artist" to "Artist", "album" to "Album", "duration" to 3.0, "url" to url)

  private fun call(member: String, vararg args: Any?) = js.value("DownloadManager.$member", *args)

  private fun waitUntil(what: String, condition: () -> Boolean) {
    // Fails with the reason after 15 s of wall-clock time instead of hanging the run.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "Timed out waiting until $what" }
      // Each round gives js.pass 20 ms before checking again.
      js.pass(20)
    }
  }

  /**
   * Null when the manager knows no task with that id.
   */
  @Suppress("UNCHECKED_CAST")
  private fun task(id: Any?) = call("getDownloadTask", id) as Map<String, Any?>?

  private fun stateOf(id: Any?) = task(id)?.get("state")

  private fun named(name: String) = synchronized(callbacks) { callbacks.filter { it.first == name }.map { it.second } }

  @Test
  fun downloadPlaylistReportsProgressAndCompletionAndStoresTheFiles() {
    val server = serve()
    call("onDownloadProgress", "callback")
    call("onDownloadStateChange", "callback")
    call("onDownloadComplete", "callback")
    val p1 = js.value("PlayerQueue.createPlaylist", "Mix", null, null)
    // Each track gets its own download id.
    val ids = call("downloadPlaylist", p1, listOf(track("t1", server.url("a.wav")), track("t2", server.url("b.wav")))) as List<*>
    assertEquals(2, ids.size)
    waitUntil("the playlist is stored") { call("isPlaylistDownloaded", p1) == true }
    waitUntil("both completions are reported") { named("onDownloadComplete").size == 2 }
    // Each completion carries a map with trackId and localPath. Keying by trackId allows the two
    // to finish in either order.
    val stored = named("onDownloadComplete").map { it[0] as Map<*, *> }.associateBy { it["trackId"] }
    assertArrayEquals(File(files, "a.wav").readBytes(), File(stored["t1"]!!["localPath"] as String).readBytes())
    assertTrue(named("onDownloadProgress").any { (it[0] as Map<*, *>)["progress"] == 1.0 })
    // State callbacks carry the track id at index 1 and the state at index 2. t2 passes through
    // each state once, in this order.
    assertEquals(listOf("pending", "downloading", "completed"), named("onDownloadStateChange").filter { it[1] == "t2" }.map { it[2] })
    val playlist = call("getDownloadedPlaylist", p1) as Map<*, *>
    assertEquals("Mix", (playlist["originalPlaylist"] as Map<*, *>)["name"])
    assertEquals(true, playlist["isComplete"])
    // Twice 48_044 bytes, the sum of both stored files.
    assertEquals(96_088.0, playlist["totalSize"])
    assertEquals(listOf(p1), (call("getAllDownloadedPlaylists") as List<*>).map { (it as Map<*, *>)["playlistId"] })
    assertEquals(setOf("t1", "t2"), (call("getAllDownloadedTracks") as List<*>).map { (it as Map<*, *>)["trackId"] }.toSet())
    assertEquals("completed", call("getDownloadState", "t1"))
    // Every track is stored, so the playlist counts as complete and not as partial.
    assertEquals(false, call("isPlaylistPartiallyDownloaded", p1))
  }

  @Test
  fun theTrackPlayerPlaysTheDownloadedFile() {
    val server = serve()
    val t1 = track("t1", server.url("a.wav"))
    call("downloadTrack", t1, null)
    waitUntil("the track is stored") { call("isTrackDownloaded", "t1") == true }
    // With the server gone, the track can only play from the stored file.
    server.stop()
    js.value("TrackPlayer.onPlaybackStateChange", "callback")
    val playlist = js.value("PlayerQueue.createPlaylist", "Offline", null, null)
    js.value("PlayerQueue.addTracksToPlaylist", playlist, listOf(t1), null)
    js.value("PlayerQueue.loadPlaylist", playlist, null)
    waitUntil("the stored file plays") { named("onPlaybackStateChange").any { it[0] == "playing" } }
  }

  @Test
  fun aDownloadManagerThatJsDisposedOfTellsItsListenersNoMore() {
    val server = serve()
    call("onDownloadComplete", "callback")
    call("dispose")
    // After dispose the download still completes; only the callbacks stop.
    call("downloadTrack", track("t1", server.url("a.wav")), null)
    waitUntil("the track is stored") { call("isTrackDownloaded", "t1") == true }
    assertEquals(emptyList<Any?>(), named("onDownloadComplete"))
  }

  @Test
  fun downloadTrackStoresOneTrackThatCanBeLookedUp() {
    val server = serve()
    val id = call("downloadTrack", track("t1", server.url("a.wav")), null)
    waitUntil("the track is stored") { call("isTrackDownloaded", "t1") == true }
    val stored = call("getDownloadedTrack", "t1") as Map<*, *>
    assertEquals(48_044.0, stored["fileSize"])
    // Stored tracks go to private storage unless configure says otherwise.
    assertEquals("private", stored["storageLocation"])
    assertEquals(stored["localPath"], call("getLocalPath", "t1"))
    assertEquals("completed", stateOf(id))
    assertNull(call("getDownloadedTrack", "nope"))
    assertNull(call("getLocalPath", "nope"))
    // Unknown ids give null rather than an error.
    assertNull(task("nope"))
  }

  @Test
  fun aTrackWhoseUrlFailsEndsFailedWithItsErrorAndCanBeRetried() {
    val server = serve()
    call("onDownloadStateChange", "callback")
    // c.wav is not on the server, so t2 gets a 404 while t1 downloads normally.
    val ids = call("downloadPlaylist", "p1", listOf(track("t1", server.url("a.wav")), track("t2", server.url("c.wav")))) as List<*>
    waitUntil("the missing file fails") { stateOf(ids[1]) == "failed" }
    val error = task(ids[1])!!["error"] as Map<*, *>
    assertEquals("HTTP_404", error["code"])
    // A 404 is not retryable, so it ends failed without automatic retries.
    assertEquals(false, error["isRetryable"])
    waitUntil("the failure is reported") { named("onDownloadStateChange").any { it[1] == "t2" && it[2] == "failed" && (it[3] as Map<*, *>)["code"] == "HTTP_404" } }
    waitUntil("the other track is stored") { call("isTrackDownloaded", "t1") == true }
    assertEquals(false, call("isPlaylistDownloaded", "p1"))
    // One stored track and one failed track make the playlist partial, not downloaded.
    assertEquals(true, call("isPlaylistPartiallyDownloaded", "p1"))
    assertEquals(1.0, (call("getQueueStatus") as Map<*, *>)["failedCount"])

    // Once c.wav exists, the same URL succeeds, and the manual retry counts once in retryCount.
    File(files, "b.wav").copyTo(File(files, "c.wav"))
    call("retryDownload", ids[1])
    waitUntil("the retried track is stored") { call("isPlaylistDownloaded", "p1") == true }
    assertEquals(1.0, task(ids[1])!!["retryCount"])
  }

  @Test
  fun aPausedDownloadResumesWhereItStopped() {
    // 200_044 bytes at 200_000 a second take about one second, long enough to pause midway.
    val server = serve(size = 200_044, rate = 200_000)
    val id = call("downloadTrack", track("t1", server.url("a.wav")), "p1")
    waitUntil("some bytes arrive") { ((task(id)!!["progress"] as Map<*, *>)["bytesDownloaded"] as Double) > 0 }
    call("pauseDownload", id)
    assertEquals("paused", stateOf(id))
    assertEquals(false, call("isDownloading", "t1"))
    // A paused task still counts as active, even though isDownloading is false.
    assertEquals(listOf(id), (call("getActiveDownloads") as List<*>).map { (it as Map<*, *>)["downloadId"] })
    js.pass(200)
    val before = (task(id)!!["progress"] as Map<*, *>)["bytesDownloaded"] as Double
    // The byte count stays short of the full size while paused.
    assertTrue(before < 200_044)
    call("resumeDownload", id)
    waitUntil("the track is stored") { stateOf(id) == "completed" }
    val stored = call("getDownloadedTrack", "t1") as Map<*, *>
    // Byte-for-byte equality shows the resumed file has no gap and no repeated bytes.
    assertArrayEquals(File(files, "a.wav").readBytes(), File(stored["localPath"] as String).readBytes())
    // The second argument of downloadTrack ties the track to "p1", which then counts as fully
    // downloaded.
    assertEquals(true, call("isPlaylistDownloaded", "p1"))
  }

  @Test
  fun cancelDropsTheDownloadAndItsPartialFile() {
    // About two seconds of transfer, so the cancel lands before the end.
    val server = serve(size = 200_044, rate = 100_000)
    val id = call("downloadTrack", track("t1", server.url("a.wav")), null)
    waitUntil("some bytes arrive") { ((task(id)!!["progress"] as Map<*, *>)["bytesDownloaded"] as Double) > 0 }
    call("cancelDownload", id)
    assertEquals("cancelled", stateOf(id))
    // The partial file is removed from filesDir/nitroplayer_downloads. This is polled because
    // removal may come after cancelDownload returns.
    waitUntil("the partial file is gone") { File(app.filesDir, "nitroplayer_downloads").listFiles().orEmpty().isEmpty() }
    assertEquals(false, call("isTrackDownloaded", "t1"))
    assertTrue((call("getActiveDownloads") as List<*>).isEmpty())
  }

  @Test
  fun theAllFormsActOnEveryDownload() {
    val server = serve(size = 200_044, rate = 100_000)
    val ids = call("downloadPlaylist", "p1", listOf(track("t1", server.url("a.wav")), track("t2", server.url("b.wav")))) as List<*>
    call("pauseAllDownloads")
    assertEquals(listOf("paused", "paused"), ids.map(::stateOf))
    call("resumeAllDownloads")
    assertEquals(listOf("downloading", "downloading"), ids.map(::stateOf))
    call("cancelAllDownloads")
    assertEquals(listOf("cancelled", "cancelled"), ids.map(::stateOf))
    // A cancelled task is not resumed, but retryDownload does restart it.
    call("resumeDownload", ids[1])
    assertEquals("cancelled", stateOf(ids[1]))
    call("retryDownload", ids[0])
    waitUntil("the retried download is stored") { call("isTrackDownloaded", "t1") == true }
    // Cancel and pause have no effect on a completed task, and its stored file stays.
    call("cancelDownload", ids[0])
    call("pauseDownload", ids[0])
    assertEquals("completed", stateOf(ids[0]))
    assertEquals(true, call("isTrackDownloaded", "t1"))
  }

  @Test
  fun theQueueRunsNoMoreThanMaxConcurrentDownloads() {
    val server = serve(size = 100_044, rate = 100_000)
    // Numbers cross the bridge as Doubles. Settings left out keep their values, such as autoRetry
    // staying true.
    call("configure", mapOf("maxConcurrentDownloads" to 1.0))
    val config = call("getConfig") as Map<*, *>
    assertEquals(1.0, config["maxConcurrentDownloads"])
    assertEquals(true, config["autoRetry"])
    val ids = call("downloadPlaylist", "p1", listOf(track("t1", server.url("a.wav")), track("t2", server.url("b.wav")))) as List<*>
    // With one slot, the second track waits as pending.
    assertEquals(listOf("downloading", "pending"), ids.map(::stateOf))
    val status = call("getQueueStatus") as Map<*, *>
    assertEquals(1.0, status["activeCount"])
    assertEquals(1.0, status["pendingCount"])
    // isDownloading is true for a pending track too, not only for the one transferring.
    assertEquals(listOf(true, true), listOf("t1", "t2").map { call("isDownloading", it) })
    // Asking again for a track already queued returns its existing id instead of starting a second
    // download.
    assertEquals(ids[0], call("downloadTrack", track("t1", server.url("a.wav")), null))
    // The second download starts only once the first has completed, as the next assertion
    // confirms.
    waitUntil("the second download starts after the first") { stateOf(ids[1]) == "downloading" }
    assertEquals("completed", stateOf(ids[0]))
    waitUntil("the second track is stored") { call("isTrackDownloaded", "t2") == true }
    assertEquals(1.0, (call("getQueueStatus") as Map<*, *>)["overallProgress"])
  }

  @Test
  fun aNetworkFailureIsRetriedUpToMaxRetryAttempts() {
    // Binds a free loopback port and closes it at once, so connecting to it fails with a network
    // error.
    val closedPort = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
    call("configure", mapOf("maxRetryAttempts" to 2.0))
    val id = call("downloadTrack", track("t1", "http://127.0.0.1:$closedPort/a.wav"), null)
    waitUntil("the download fails for good") { stateOf(id) == "failed" }
    // With maxRetryAttempts 2, the automatic retries stop at retryCount 2.
    assertEquals(2.0, task(id)!!["retryCount"])
    assertEquals("NETWORK_ERROR", (task(id)!!["error"] as Map<*, *>)["code"])
    call("configure", mapOf("autoRetry" to false))
    call("retryDownload", id)
    waitUntil("the retry fails") { stateOf(id) == "failed" }
    // With autoRetry off, the manual retry fails once and adds one, giving 3.
    assertEquals(3.0, task(id)!!["retryCount"])
  }

  @Test
  fun deletingRemovesTheFiles() {
    val server = serve()
    call("downloadPlaylist", "p1", listOf(track("t1", server.url("a.wav")), track("t2", server.url("b.wav"))))
    call("downloadTrack", track("t3", server.url("a.wav")), null)
    waitUntil("all are stored") { (call("getAllDownloadedTracks") as List<*>).size == 3 }
    val paths = listOf("t1", "t2", "t3").map { call("getLocalPath", it) as String }
    call("deleteDownloadedTrack", "t1")
    assertFalse(File(paths[0]).exists())
    // A deleted track's state falls back to "pending", and its playlist becomes partial.
    assertEquals("pending", call("getDownloadState", "t1"))
    assertEquals(true, call("isPlaylistPartiallyDownloaded", "p1"))
    call("deleteDownloadedPlaylist", "p1")
    // Deleting the playlist removes its tracks' files but leaves t3, which was downloaded outside
    // it.
    assertFalse(File(paths[1]).exists())
    assertNull(call("getDownloadedPlaylist", "p1"))
    assertTrue(File(paths[2]).exists())
    call("deleteAllDownloads")
    assertFalse(File(paths[2]).exists())
    assertEquals(emptyList<Any>(), call("getAllDownloadedTracks"))
  }

  @Test
  fun syncDownloadsDropsTracksWhoseFilesAreGoneAndStorageInfoCountsWhatIsLeft() {
    val server = serve()
    call("downloadPlaylist", "p1", listOf(track("t1", server.url("a.wav")), track("t2", server.url("b.wav"))))
    waitUntil("both are stored") { call("isPlaylistDownloaded", "p1") == true }
    File(call("getLocalPath", "t2") as String).delete()
    // syncDownloads returns how many stored tracks it dropped: here one, t2, whose file was
    // deleted.
    assertEquals(1.0, call("syncDownloads"))
    assertEquals(false, call("isTrackDownloaded", "t2"))
    val info = call("getStorageInfo") as Map<*, *>
    assertEquals(48_044.0, info["totalDownloadedSize"])
    assertEquals(1.0, info["trackCount"])
    // Storage info counts only t1: 48_044 bytes and one track, with p1 still listed as a playlist.
    assertEquals(1.0, info["playlistCount"])
    assertTrue((info["availableSpace"] as Double) > 0)
  }

  @Test
  fun thePlaybackSourcePreferenceChoosesTheLocalFileOrTheUrl() {
    val server = serve()
    val t1 = track("t1", server.url("a.wav"))
    // Before any download, the effective URL is the track's own.
    assertEquals(t1["url"], call("getEffectiveUrl", t1))
    call("downloadTrack", t1, null)
    waitUntil("the track is stored") { call("isTrackDownloaded", "t1") == true }
    val local = call("getLocalPath", "t1")
    // The default "auto" prefers the local file once one exists; "network" forces the URL, and
    // "download" forces the file.
    assertEquals("auto", call("getPlaybackSourcePreference"))
    assertEquals(local, call("getEffectiveUrl", t1))
    call("setPlaybackSourcePreference", "network")
    assertEquals(t1["url"], call("getEffectiveUrl", t1))
    call("setPlaybackSourcePreference", "download")
    assertEquals(local, call("getEffectiveUrl", t1))
  }

  @Test
  fun storedTracksPlaylistsAndSettingsSurviveARestartButTheQueueDoesNot() {
    val server = serve(size = 200_044, rate = 100_000)
    // Set before the downloads, so the restarted core has to read these values back.
    call("configure", mapOf("maxConcurrentDownloads" to 3.0, "storageLocation" to "public"))
    call("setPlaybackSourcePreference", "network")
    // t1 comes from a second, unthrottled server so it finishes quickly, while t2 from the slow
    // server is still in flight at the restart.
    call("downloadPlaylist", "p1", listOf(track("t1", serve().url("a.wav"))))
    waitUntil("the playlist is stored") { call("isPlaylistDownloaded", "p1") == true }
    call("downloadTrack", track("t2", server.url("b.wav")), null)
    // A new core over the same app reloads the config, playback source, stored tracks and
    // playlists.
    val restarted = DownloadManagerCore(app)
    assertEquals(3.0, restarted.config.maxConcurrentDownloads)
    assertEquals(StorageLocation.PUBLIC, restarted.config.storageLocation)
    assertEquals(PlaybackSource.NETWORK, restarted.playbackSource)
    assertEquals("Title t1", restarted.getDownloadedTrack("t1")!!.originalTrack.title)
    assertTrue(restarted.isPlaylistDownloaded("p1"))
    // The in-flight t2 download is not carried into the new core's queue.
    assertTrue(restarted.getActiveDownloads().isEmpty())
  }
}
