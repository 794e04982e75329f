/*
 * Drives the playlist API through PlayerJs. The tests create, edit, reorder and delete a playlist
 * while checking the change callbacks, then load a playlist into the player and see later edits
 * and shuffles reach its queue, and finally check that a disposed queue sends no more callbacks.
 * PlayerJs is built lazily because the TemporaryFolder rule only makes its root once the test
 * starts.
 */
package com.jalderix.nitro.nitroplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerQueueTest {
  @get:Rule val folder = TemporaryFolder()
  private val js by lazy { PlayerJs(folder.root) }

  /**
   * Reads track ids out of a playlist map in the shape getPlaylist returns.
   */
  private fun trackIds(playlist: Any?) = ((playlist as Map<*, *>)["tracks"] as List<*>).map { (it as Map<*, *>)["id"] }

  @Test
  fun playlistsAreCreatedChangedAndDeletedWithTheirListenersTold() {
    js.listen("PlayerQueue.onPlaylistsChanged", "PlayerQueue.onPlaylistChanged")
    // Four tracks t1 to t4 whose URLs are never fetched, because this test never plays them.
    val id = js.playlist(*(1..4).map { js.track("t$it", "https://example.invalid/$it.mp3") }.toTypedArray())
    js.call("PlayerQueue.updatePlaylist", id, "Evening", "calm", null)
    // Moving t4 to index 0 gives t4 t1 t2 t3, and removing t2 and t3 then leaves t4 t1.
    js.call("PlayerQueue.reorderTrackInPlaylist", id, "t4", 0.0)
    js.call("PlayerQueue.removeTracksFromPlaylist", id, listOf("t2", "t3"))
    val playlist = js.call("PlayerQueue.getPlaylist", id) as Map<*, *>
    assertEquals(listOf("Evening", "calm"), listOf(playlist["name"], playlist["description"]))
    assertEquals(listOf("t4", "t1"), trackIds(playlist))
    // Each onPlaylistChanged callback has its change type at index 2: add for the create, add for
    // the tracks, update for the rename, update for the reorder, and remove for the removal.
    assertEquals(listOf("add", "add", "update", "update", "remove"), js.callbacks("PlayerQueue.onPlaylistChanged").map { it[2] })
    assertEquals(listOf(id, playlist["name"]), js.callbacks("PlayerQueue.onPlaylistChanged").last().let { listOf(it[0], (it[1] as Map<*, *>)["name"]) })
    js.call("PlayerQueue.deletePlaylist", id)
    assertNull(js.call("PlayerQueue.getPlaylist", id))
    // drop(5) skips the five callbacks above, leaving only the one from deletePlaylist.
    assertEquals(listOf(listOf(id, "remove")), js.callbacks("PlayerQueue.onPlaylistChanged").drop(5).map { listOf(it[0], it[2]) })
    // reversed() turns the last onPlaylistsChanged arguments into [type, playlists]: a remove with
    // no playlists left.
    assertEquals(listOf("remove", listOf<Any>()), js.callbacks("PlayerQueue.onPlaylistsChanged").last().reversed())
  }

  @Test
  fun aLoadedPlaylistPlaysAndItsChangesReachTheQueue() {
    val id = js.playlist(*(1..4).map { js.track("t$it", js.wav("t$it.wav", 60.0)) }.toTypedArray())
    // Starting at index 1.0 makes t2 current; pausing keeps the 60 s tracks from moving on while
    // the queue is checked.
    js.call("PlayerQueue.loadPlaylist", id, 1.0)
    js.call("TrackPlayer.pause")
    assertEquals(id, js.call("PlayerQueue.getCurrentPlaylistId"))
    assertEquals("t2", js.currentId())
    // Moving t4 to index 2 turns t1 t2 t3 t4 into t1 t2 t4 t3, and the loaded queue follows
    // without a reload.
    js.call("PlayerQueue.reorderTrackInPlaylist", id, "t4", 2.0)
    assertEquals(listOf("t1", "t2", "t4", "t3"), js.ids("TrackPlayer.getActualQueue"))
    // keepCurrentTrackFirst puts t2, the current track, at the front, so after the shuffle the
    // current index is 0.0.
    js.call("PlayerQueue.shufflePlaylist", id, mapOf("keepCurrentTrackFirst" to true))
    val shuffled = trackIds(js.call("PlayerQueue.getPlaylist", id))
    assertEquals("t2", shuffled.first())
    assertEquals(setOf("t1", "t2", "t3", "t4"), shuffled.toSet())
    assertEquals(shuffled, js.ids("TrackPlayer.getActualQueue"))
    assertEquals(0.0, js.call("TrackPlayer.getCurrentTrackIndex"))
  }

  @Test
  fun aPlayerQueueThatJsDisposedOfTellsItsListenersNoMore() {
    js.listen("PlayerQueue.onPlaylistsChanged", "PlayerQueue.onPlaylistChanged")
    // The queue is disposed before any change, so the playlist created next must reach neither
    // listener.
    js.call("PlayerQueue.dispose")
    js.playlist(js.track("t1", "https://example.invalid/1.mp3"))
    assertEquals(emptyList<Any?>(), js.callbacks("PlayerQueue.onPlaylistsChanged") + js.callbacks("PlayerQueue.onPlaylistChanged"))
  }
}
