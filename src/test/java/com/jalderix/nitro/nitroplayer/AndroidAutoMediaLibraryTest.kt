/*
 * Robolectric tests that act as both JavaScript and Android Auto through HostCalls, recording
 * every callback the host sends to JS. Each test sets the sample library, connects, then browses,
 * searches, presses a button or plays. It lets the host run with pass and asserts on the recorded
 * callbacks or the host's reported state. On-demand loads and searches are answered by passing the
 * request id from the received callback to resolveRequest. Disconnect and dispose run after every
 * test.
 */
package com.jalderix.nitro.nitroplayer

import host.HostCalls
import host.Outcome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidAutoMediaLibraryTest {
  private val js = HostCalls()
  /**
   * Each entry is a callback name paired with its arguments, in arrival order.
   */
  private val callbacks = ArrayList<Pair<String, List<Any?>>>()
  /**
   * Three root folders. "later" has no children key, so browsing it goes to JS through
   * onLoadChildren. Only t1 has a subtitle.
   */
  private val library = """{"layoutType":"grid","rootItems":[
    {"id":"rock","title":"Rock","children":[{"id":"t1","title":"Song 1","subtitle":"Band","isPlayable":true},{"id":"t2","title":"Song 2","isPlayable":true}]},
    {"id":"jazz","title":"Jazz","children":[{"id":"t3","title":"Song 3","isPlayable":true}]},
    {"id":"later","title":"Loaded on demand"}]}"""

  init {
    // Set in init, so callbacks from every host call in a test are captured, including those
    // during connect.
    js.callbackListener = { call, args -> callbacks += call to args }
  }

  @After
  fun disconnect() {
    // Runs after each test, pass or fail, so no connection or library set by that test is left
    // behind.
    js.value("AndroidAuto.disconnect")
    js.value("AndroidAutoMediaLibrary.dispose")
  }

  /**
   * The argument lists of all recorded callbacks with that name, oldest first.
   */
  private fun received(call: String): List<List<Any?>> = callbacks.filter { it.first == call }.map { it.second }

  private fun connectedWithLibrary() {
    // The library is set before connecting, so Android Auto browses it from the start.
    js.value("AndroidAutoMediaLibrary.setMediaLibrary", library)
    js.value("AndroidAuto.connect")
  }

  /** What the browser received for [parentId]: its items' ids, or null for an error. */
  private fun browse(parentId: String): List<Any?>? {
    // Clearing first means only this browse's replies are read. singleOrNull then gives null when
    // no onChildrenLoaded arrived, or more than one did. Otherwise the items at args[1] are mapped
    // to their ids, e.g. "rock" gives ["t1", "t2"].
    callbacks.clear()
    js.value("AndroidAuto.browse", parentId)
    js.pass(100)
    return received("AndroidAuto.onChildrenLoaded").singleOrNull()?.let { (it[1] as List<*>).map { item -> (item as Map<*, *>)["id"] } }
  }

  @Test
  fun androidAutoBrowsesTheLibraryThatJsSet() {
    connectedWithLibrary()
    assertEquals(listOf("rock", "jazz", "later"), browse("__ROOT__"))
    assertEquals(listOf("t1", "t2"), browse("rock"))
  }

  @Test
  fun clearMediaLibraryLeavesTheRootEmpty() {
    connectedWithLibrary()
    js.value("AndroidAutoMediaLibrary.clearMediaLibrary")
    // An empty list rather than null: the cleared root still loads, just with no items.
    assertEquals(emptyList<Any?>(), browse("__ROOT__"))
  }

  @Test
  fun childrenOfAnUnknownParentAreAnError() {
    connectedWithLibrary()
    assertEquals(null, browse("no-such-folder"))
    // The error callback carries the unknown parent id as its only argument.
    assertEquals(listOf(listOf("no-such-folder")), received("AndroidAuto.onError"))
  }

  /** Android Auto opens "later", a folder without items, and JS answers the request it gets with [items]. */
  private fun laterLoadedWith(items: String): List<Any?> {
    js.value("AndroidAutoMediaLibrary.onLoadChildren", "callback")
    connectedWithLibrary()
    js.value("AndroidAuto.browse", "later")
    js.pass(100)
    // The request's arguments are the parent id, then the request id that resolveRequest expects.
    val request = received("AndroidAutoMediaLibrary.onLoadChildren").last()
    js.value("AndroidAutoMediaLibrary.resolveRequest", request[1], items)
    js.pass(100)
    return request
  }

  @Test
  fun childrenLoadedOnDemandComeFromJs() {
    val (parentId, requestId) = laterLoadedWith("""[{"id":"t9","title":"Song 9","isPlayable":true}]""")
    assertEquals("later", parentId)
    val (loadedFor, items) = received("AndroidAuto.onChildrenLoaded").last()
    assertEquals("later", loadedFor)
    // Mapping from the JSON item: the missing subtitle becomes null, isPlayable becomes playable,
    // and an item without children is not browsable.
    assertEquals(listOf(mapOf("id" to "t9", "title" to "Song 9", "subtitle" to null, "playable" to true, "browsable" to false)), items)
    // A second answer to the same request id is rejected, so each request can be resolved once.
    assertTrue(js.call("AndroidAutoMediaLibrary.resolveRequest", listOf(requestId, "[]")) is Outcome.Error)
  }

  @Test
  fun aFolderLoadedOnDemandIsAlsoBrowsedThroughJs() {
    laterLoadedWith("""[{"id":"sub","title":"Sub"}]""")
    browse("sub")
    // browse() cleared the earlier "later" request, so only the load for "sub" remains. A folder
    // that came from JS is itself loaded through JS.
    assertEquals(listOf("sub"), received("AndroidAutoMediaLibrary.onLoadChildren").map { it[0] })
  }

  @Test
  fun aLibraryThatJsDisposedOfLeavesNoLoaderBehind() {
    laterLoadedWith("[]")
    js.value("AndroidAutoMediaLibrary.dispose")
    // After dispose, an unknown folder gets onError instead of a load request to JS.
    assertEquals(null, browse("no-such-folder"))
    assertEquals(listOf(listOf("no-such-folder")), received("AndroidAuto.onError"))
  }

  @Test
  fun aSearchWithNoMatchGivesAnEmptyResult() {
    js.value("AndroidAutoMediaLibrary.onSearch", "callback")
    connectedWithLibrary()
    js.value("AndroidAuto.search", "polka")
    js.pass(100)
    val (query, requestId) = received("AndroidAutoMediaLibrary.onSearch").last()
    assertEquals("polka", query)
    js.value("AndroidAutoMediaLibrary.resolveRequest", requestId, "[]")
    js.pass(100)
    // The search result carries the query first, then the items.
    assertEquals(listOf("polka", emptyList<Any?>()), received("AndroidAuto.onSearchResult").last())
  }

  @Test
  fun sessionButtonPressesReachJs() {
    js.value("AndroidAutoMediaLibrary.onSessionButtonPress", "callback")
    connectedWithLibrary()
    // call is used where failure is expected, since it returns an Outcome to check. Pressing a
    // button before any are set is an error.
    assertTrue(js.call("AndroidAuto.pressButton", listOf("like")) is Outcome.Error)
    js.value("AndroidAutoMediaLibrary.setSessionButtons", """[{"id":"like","title":"Like"}]""")
    js.pass(50)
    js.value("AndroidAuto.pressButton", "like")
    js.pass(50)
    assertEquals(listOf("like"), received("AndroidAutoMediaLibrary.onSessionButtonPress").last())
    // A session button without an id is rejected.
    assertTrue(js.call("AndroidAutoMediaLibrary.setSessionButtons", listOf("[{\"title\":\"no id\"}]")) is Outcome.Error)
  }

  @Test
  fun playWithNothingLoadedAsksJsToResume() {
    js.value("AndroidAutoMediaLibrary.onPlaybackResumption", "callback")
    connectedWithLibrary()
    js.value("AndroidAuto.play")
    js.pass(50)
    // JS is asked once, with no arguments.
    assertEquals(listOf(emptyList<Any?>()), received("AndroidAutoMediaLibrary.onPlaybackResumption"))
  }

  @Test
  fun aTrackPickedOnAndroidAutoPlaysInTheTrackPlayer() {
    val playlist = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    js.value("PlayerQueue.addTracksToPlaylist", playlist, listOf("t1", "t2").map { mapOf("id" to it, "title" to it, "artist" to "A", "album" to "B", "duration" to 5.0, "url" to silence(5)) }, null)
    connectedWithLibrary()
    js.value("AndroidAuto.playFromMediaId", "t2")
    js.pass(100)
    val state = js.value("TrackPlayer.getState") as Map<*, *>
    assertEquals("t2", (state["currentTrack"] as Map<*, *>)["id"])
    // The track picked by media id plays within the playlist that holds it.
    assertEquals(playlist, state["currentPlaylistId"])
  }

  /** What Android Auto shows as playing, once [shown] holds for it or 30 s have passed. */
  private fun nowPlayingOnceItShows(shown: (Map<*, *>) -> Boolean): Map<*, *> {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
      val nowPlaying = js.value("AndroidAuto.nowPlaying") as Map<*, *>
      // Gives up after 30 s and returns the last snapshot, so the caller's assertion fails showing
      // what was seen.
      if (shown(nowPlaying) || System.currentTimeMillis() > end) return nowPlaying
      js.pass(20)
    }
  }

  @Test
  fun androidAutoShowsAndSkipsWhatTheTrackPlayerPlays() {
    val playlist = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    js.value("PlayerQueue.addTracksToPlaylist", playlist, listOf("t1", "t2").map { mapOf("id" to it, "title" to "Song $it", "artist" to "A", "album" to "B", "duration" to 5.0, "url" to silence(5)) }, null)
    js.value("TrackPlayer.setRepeatMode", "track") // t1 plays on however fast Robolectric's audio output runs
    connectedWithLibrary()
    js.value("AndroidAuto.playFromMediaId", "t1")
    val playing = nowPlayingOnceItShows { it["state"] == "playing" }
    assertEquals(listOf("t1", "Song t1", "playing"), listOf(playing["id"], playing["title"], playing["state"]))
    // containsAll allows further actions beyond these four.
    assertTrue((playing["actions"] as List<*>).containsAll(listOf("play", "pause", "skipToNext", "skipToPrevious")))
    js.value("AndroidAuto.skipToNext")
    assertEquals("t2", nowPlayingOnceItShows { it["id"] == "t2" }["id"])
  }

  @Test
  fun theTrackPlayerTellsWhenAndroidAutoConnects() {
    js.value("TrackPlayer.onAndroidAutoConnectionChange", "callback")
    assertEquals(false, js.value("TrackPlayer.isAndroidAutoConnected"))
    connectedWithLibrary()
    assertEquals(true, js.value("TrackPlayer.isAndroidAutoConnected"))
    js.value("AndroidAuto.disconnect")
    // Exactly two notifications, connect then disconnect. Registering before connecting catches
    // the first.
    assertEquals(listOf(listOf(true), listOf(false)), received("TrackPlayer.onAndroidAutoConnectionChange"))
  }

  @Test
  fun aMalformedLibraryIsAnError() {
    // Uses call so the failure comes back as an Outcome whose code can be checked.
    val outcome = js.call("AndroidAutoMediaLibrary.setMediaLibrary", listOf("{\"rootItems\": [{\"title\": \"no id\"}]"))
    assertTrue(outcome is Outcome.Error && outcome.code == "JSONException")
  }
}
