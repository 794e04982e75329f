/*
 * Checks the player's behaviour as JS sees it by calling TrackPlayer through PlayerJs on playlists
 * of generated WAV tones. The tests cover playing to the end, pause, seek and speed, skips, the
 * play-next and up-next temporary queues, tracks waiting for URLs, sources that fail to load,
 * repeat modes, the media session's next command, the notification start callback and disposal.
 * Most tests pause straight after playSong, so the current track stays put while the queue is
 * read. Tests that need playback to move on use 1 s or 5 s tracks and until(), which runs the host
 * clock in 50 ms steps until a condition holds.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackPlayerTest {
  @get:Rule val folder = TemporaryFolder()
  private val js by lazy { PlayerJs(folder.root) }

  /**
   * Paired with the list of changed tracks, this shows that playback ran past the last track
   * rather than merely reaching it.
   */
  private fun stopped() = js.state()["currentState"] == "stopped"

  @Test
  fun playSongPlaysThePlaylistFromThatTrackToTheEnd() {
    js.listen("TrackPlayer.onChangeTrack", "TrackPlayer.onPlaybackStateChange")
    // Numbers go in as Doubles, as JS numbers do; a lookahead of two tracks covers both tracks
    // after b.
    js.call("TrackPlayer.configure", mapOf("lookaheadCount" to 2.0))
    val id = js.playlist(js.track("a", js.wav("a.wav", 5.0)), js.track("b", js.wav("b.wav", 5.0)), js.track("c", js.wav("c.wav", 5.0)))
    // Starting at b means a never plays: b, then c, and the end of c leaves the player stopped.
    js.call("TrackPlayer.playSong", "b", id)
    js.until { js.changedTrackIds() == listOf("b", "c") && stopped() }
    assertEquals(listOf("b", "c"), js.changedTrackIds())
    // The first change comes from the call itself (user_action) and the second from b ending
    // (end).
    assertEquals(listOf("user_action", "end"), js.callbacks("TrackPlayer.onChangeTrack").map { it[1] })
    assertTrue(listOf("playing", null) in js.callbacks("TrackPlayer.onPlaybackStateChange"))
    // After the last track ends, the index is 2.0, which is c's place in the playlist.
    assertEquals(2.0, js.call("TrackPlayer.getCurrentTrackIndex"))
  }

  @Test
  fun pauseSeekAndSpeedAgreeWithTheState() {
    js.listen("TrackPlayer.onSeek")
    val id = js.playlist(js.track("long", js.wav("long.wav", 300.0)))
    js.call("TrackPlayer.playSong", "long", id)
    js.call("TrackPlayer.pause")
    // Waits until the state reports the WAV's full 300 s, which the onSeek arguments are later
    // expected to carry as the duration.
    js.until { js.state()["totalDuration"] == 300.0 }
    js.call("TrackPlayer.seek", 30.0)
    // Gives the seek 200 ms of host time to be applied and reported while the player stays paused.
    js.host.pass(200)
    assertEquals("paused", js.state()["currentState"])
    assertEquals(30.0, js.state()["currentPosition"])
    // onSeek reports [position, duration].
    assertEquals(listOf(30.0, 300.0), js.callbacks("TrackPlayer.onSeek").last())
    js.call("TrackPlayer.setPlaybackSpeed", 1.5)
    js.call("TrackPlayer.setVolume", 0.5)
    js.call("TrackPlayer.play")
    // Speed and volume were set while paused; once playing, the position can only have moved
    // forward from 30.
    js.until { js.state()["currentState"] != "paused" }
    assertEquals(1.5, js.call("TrackPlayer.getPlaybackSpeed"))
    assertTrue(js.state()["currentPosition"] as Double >= 30.0)
  }

  @Test
  fun skipsForwardBackAndToAnIndex() {
    js.listen("TrackPlayer.onChangeTrack")
    val id = js.playlist(*(1..3).map { js.track("t$it", js.wav("t$it.wav", 60.0)) }.toTypedArray())
    js.call("TrackPlayer.playSong", "t1", id)
    js.call("TrackPlayer.pause")
    // Skipping moves t1 to t2 and back to t1, then index 2 goes to t3. Index 3 is past the three
    // tracks, so it returns false and t3 stays current.
    js.call("TrackPlayer.skipToNext")
    assertEquals("t2", js.currentId())
    js.call("TrackPlayer.skipToPrevious")
    assertEquals("t1", js.currentId())
    assertEquals(true, js.call("TrackPlayer.skipToIndex", 2.0))
    assertEquals(false, js.call("TrackPlayer.skipToIndex", 3.0))
    assertEquals("t3", js.currentId())
    // playSong and the three skips that succeeded each report a change, four in all; the failed
    // skipToIndex adds none.
    assertEquals(listOf("t1", "t2", "t1", "t3"), js.changedTrackIds())
    assertEquals("user_action", js.callbacks("TrackPlayer.onChangeTrack").last()[1])
  }

  @Test
  fun temporaryQueuesStandBeforeThePlaylist() {
    js.listen("TrackPlayer.onTemporaryQueueChange")
    val id = js.playlist(*(1..4).map { js.track("p$it", js.wav("p$it.wav", 60.0)) }.toTypedArray())
    js.call("TrackPlayer.playSong", "p1", id)
    js.call("TrackPlayer.pause")
    // Each playNext goes in front of the earlier ones, so p3 then p4 gives p4 p3; addToUpNext adds
    // to the end of its own queue.
    js.call("TrackPlayer.playNext", "p3")
    js.call("TrackPlayer.playNext", "p4")
    js.call("TrackPlayer.addToUpNext", "p2")
    // The actual queue is the current track, then play-next (p4 p3), then up-next (p2), then the
    // playlist after p1 (p2 p3 p4), so duplicates are kept.
    assertEquals(listOf("p1", "p4", "p3", "p2", "p2", "p3", "p4"), js.ids("TrackPlayer.getActualQueue"))
    // Takes the first two tracks after the current one, both from play-next.
    assertEquals(listOf("p4", "p3"), js.ids("TrackPlayer.getNextTracks", 2.0))
    // Index 0 here is within the play-next queue, so p3 moves ahead of p4.
    assertEquals(true, js.call("TrackPlayer.reorderTemporaryTrack", "p3", 0.0))
    assertEquals(listOf("p3", "p4"), js.ids("TrackPlayer.getPlayNextQueue"))
    assertEquals(true, js.call("TrackPlayer.removeFromUpNext", "p2"))
    // p2 is in up-next, not play-next, and was just removed, so this finds nothing.
    assertEquals(false, js.call("TrackPlayer.removeFromPlayNext", "p2"))
    assertEquals(listOf<Any>(), js.ids("TrackPlayer.getUpNextQueue"))
    // The last callback carries both temporary queues as [playNext, upNext], matching the state
    // after the removals.
    val (playNext, upNext) = js.callbacks("TrackPlayer.onTemporaryQueueChange").last()
    assertEquals(listOf("p3", "p4"), (playNext as List<*>).map { (it as Map<*, *>)["id"] })
    assertEquals(listOf<Any>(), upNext)
    js.call("TrackPlayer.clearPlayNext")
    js.call("TrackPlayer.clearUpNext")
    // With both queues cleared, the actual queue is the playlist in order again.
    assertEquals(listOf("p1", "p2", "p3", "p4"), js.ids("TrackPlayer.getActualQueue"))
  }

  @Test
  fun playNextThenUpNextPlayBeforeTheRestOfThePlaylistAndLeaveTheirQueues() {
    js.listen("TrackPlayer.onChangeTrack")
    val id = js.playlist(js.track("a", js.wav("a.wav", 1.0)), js.track("b", js.wav("b.wav", 1.0)))
    // A second playlist whose tracks are only fed into the temporary queues and never loaded as a
    // playlist.
    js.playlist(js.track("x", js.wav("x.wav", 1.0)), js.track("y", js.wav("y.wav", 1.0)), js.track("z", js.wav("z.wav", 1.0)))
    js.call("TrackPlayer.playSong", "a", id)
    js.call("TrackPlayer.pause")
    js.call("TrackPlayer.addToUpNext", "z")
    js.call("TrackPlayer.playNext", "x")
    // y, added last to play-next, plays first; play-next plays before up-next, and b, the rest of
    // the loaded playlist, comes last.
    js.call("TrackPlayer.playNext", "y")
    js.call("TrackPlayer.play")
    // Five 1 s tracks; waits for all five changes and the stop after the last one.
    js.until { js.changedTrackIds().size == 5 && stopped() }
    assertEquals(listOf("a", "y", "x", "z", "b"), js.changedTrackIds())
    // Each temporary track leaves its queue once it has played.
    assertEquals(listOf<Any>(), js.ids("TrackPlayer.getPlayNextQueue") + js.ids("TrackPlayer.getUpNextQueue"))
  }

  @Test
  fun anUpNextTrackThatPlaysWhenPlaySongIsCalledDoesNotPlayAgain() {
    val id = js.playlist(js.track("a", js.wav("a.wav", 60.0)), js.track("b", js.wav("b.wav", 60.0)))
    js.call("TrackPlayer.playSong", "a", id)
    js.call("TrackPlayer.pause")
    js.call("TrackPlayer.addToUpNext", "b")
    // b is taken from up-next before the playlist, so it plays as an up_next track.
    js.call("TrackPlayer.skipToNext")
    assertEquals("up_next", js.state()["currentPlayingType"])
    // Calling playSong again while the up-next b is playing must clear b from up-next, leaving
    // only the playlist in the queue.
    js.call("TrackPlayer.playSong", "a", id)
    assertEquals(listOf<Any>(), js.ids("TrackPlayer.getUpNextQueue"))
    assertEquals(listOf("a", "b"), js.ids("TrackPlayer.getActualQueue"))
  }

  @Test
  fun lazyPlaceholdersWaitIdleForTheirUrls() {
    js.listen("TrackPlayer.onTracksNeedUpdate", "TrackPlayer.onChangeTrack")
    val id = js.playlist(js.track("a", js.wav("a.wav", 5.0)), js.track("lazy", ""), js.track("c", js.wav("c.wav", 5.0)))
    js.call("TrackPlayer.playSong", "a", id)
    // a plays out its 5 s and the player moves to lazy; the 500 ms pass checks that it stays
    // there, stopped, instead of going on to c.
    js.until { js.currentId() == "lazy" }
    js.host.pass(500)
    assertEquals("lazy", js.currentId())
    assertEquals("stopped", js.state()["currentState"])
    // lazy is both listed as needing a URL and sent to JS in the first onTracksNeedUpdate
    // callback.
    assertEquals(listOf("lazy"), js.ids("TrackPlayer.getTracksNeedingUrls"))
    assertEquals("lazy", ((js.callbacks("TrackPlayer.onTracksNeedUpdate").first()[0] as List<*>)[0] as Map<*, *>)["id"])
    val url = js.wav("lazy.wav", 5.0)
    // Once JS supplies the URL, lazy plays, the player goes on to c, and getTracksById returns the
    // stored URL.
    js.call("TrackPlayer.updateTracks", listOf(js.track("lazy", url)))
    js.until { js.changedTrackIds().last() == "c" }
    assertEquals("c", js.changedTrackIds().last())
    assertEquals(listOf(url), (js.call("TrackPlayer.getTracksById", listOf("lazy")) as List<*>).map { (it as Map<*, *>)["url"] })
  }

  @Test
  fun aSourceThatCantLoadIsReportedAndSkipped() {
    js.listen("TrackPlayer.onPlaybackStateChange", "TrackPlayer.onChangeTrack")
    // bad points at a text file that no extractor reads, followed by a good 5 s track.
    val id = js.playlist(js.track("bad", js.broken("bad.wav")), js.track("good", js.wav("good.wav", 5.0)))
    js.call("TrackPlayer.playSong", "bad", id)
    js.until { "good" in js.changedTrackIds() }
    // The failure is reported as stopped with error before the player moves on to good.
    assertTrue(listOf("stopped", "error") in js.callbacks("TrackPlayer.onPlaybackStateChange"))
    assertEquals(listOf("bad", "good"), js.changedTrackIds())
  }

  @Test
  fun threeBadSourcesInARowStopTheSkipping() {
    js.listen("TrackPlayer.onPlaybackStateChange", "TrackPlayer.onChangeTrack")
    // Three broken sources come before good. After three failures in a row the player stops
    // skipping, so good is not reached within 5 s and each failure reports stopped/error once.
    val id = js.playlist(*(1..3).map { js.track("bad$it", js.broken("bad$it")) }.toTypedArray(), js.track("good", js.wav("good.wav", 5.0)))
    js.call("TrackPlayer.playSong", "bad1", id)
    js.until(5000) { "good" in js.changedTrackIds() }
    assertEquals(listOf("bad1", "bad2", "bad3"), js.changedTrackIds())
    assertEquals(3, js.callbacks("TrackPlayer.onPlaybackStateChange").count { it == listOf("stopped", "error") })
  }

  @Test
  fun repeatTrackKeepsPlayingTheSameTrackAndReportsProgress() {
    js.listen("TrackPlayer.onChangeTrack", "TrackPlayer.onPlaybackProgressChange")
    val id = js.playlist(js.track("a", js.wav("a.wav", 5.0)), js.track("b", js.wav("b.wav", 5.0)))
    js.call("TrackPlayer.setRepeatMode", "track")
    assertEquals("track", js.call("TrackPlayer.repeatMode"))
    js.call("TrackPlayer.playSong", "a", id)
    // Runs 3 s of a 5 s track with repeat set; no other track is changed to, and a is still
    // playing.
    js.host.pass(3000)
    assertEquals(listOf("a"), js.changedTrackIds())
    assertEquals("playing", js.state()["currentState"])
    // Progress callbacks carry the duration second, here 5.0 from the WAV.
    assertEquals(5.0, js.callbacks("TrackPlayer.onPlaybackProgressChange").last()[1])
  }

  @Test
  fun repeatPlaylistGoesFromTheLastTrackBackToTheFirst() {
    js.listen("TrackPlayer.onChangeTrack")
    val id = js.playlist(js.track("a", js.wav("a.wav", 5.0)), js.track("b", js.wav("b.wav", 5.0)))
    js.call("TrackPlayer.setRepeatMode", "playlist")
    js.call("TrackPlayer.playSong", "a", id)
    // Two 5 s tracks: after b ends, repeat playlist goes back to a, and that third change carries
    // the reason repeat.
    js.until { js.changedTrackIds().size >= 3 }
    assertEquals(listOf("a", "b", "a"), js.changedTrackIds().take(3))
    assertEquals("repeat", js.callbacks("TrackPlayer.onChangeTrack")[2][1])
  }

  @Test
  fun theMediaSessionsNextCommandFollowsTheQueues() {
    val id = js.playlist(js.track("a", js.wav("a.wav", 60.0)), js.track("b", js.wav("b.wav", 60.0)))
    js.call("TrackPlayer.playSong", "a", id)
    js.call("TrackPlayer.pause")
    js.call("TrackPlayer.addToUpNext", "b")
    // Goes to the core singleton's media session directly instead of through the JS calls.
    val session = TrackPlayerCore.getInstance(RuntimeEnvironment.getApplication()).mediaSessionManager!!.session
    // The session's next command honours the up-next queue as skipToNext does and keeps playback
    // paused.
    session.player.seekToNext()
    assertEquals("b", js.currentId())
    assertEquals("up_next", js.state()["currentPlayingType"])
    assertFalse(session.player.isPlaying)
  }

  @Test
  fun appStartedWithNotificationIsToldOfTheTrackThatAlreadyPlays() {
    val id = js.playlist(js.track("a", js.wav("a.wav", 60.0)))
    js.call("TrackPlayer.playSong", "a", id)
    js.call("TrackPlayer.pause")
    // The listener is added after a is already current, and within 100 ms it is told of that
    // track.
    js.listen("TrackPlayer.appStartedWithNotification")
    js.host.pass(100)
    assertEquals(listOf("a"), js.callbacks("TrackPlayer.appStartedWithNotification").map { (it[0] as Map<*, *>)["id"] })
  }

  @Test
  fun aTrackPlayerThatJsDisposedOfTellsItsListenersNoMore() {
    // A second PlayerJs with its own HostCalls is made before js disposes of its player, so only
    // reloaded should get callbacks afterwards.
    val reloaded = PlayerJs(folder.root)
    js.listen("TrackPlayer.onChangeTrack")
    js.call("TrackPlayer.dispose")
    reloaded.listen("TrackPlayer.onChangeTrack")
    reloaded.call("TrackPlayer.playSong", "a", reloaded.playlist(reloaded.track("a", reloaded.wav("a.wav", 60.0))))
    reloaded.call("TrackPlayer.pause")
    reloaded.until { reloaded.changedTrackIds().isNotEmpty() }
    assertEquals(listOf("a"), reloaded.changedTrackIds())
    // js disposed before any track change, so it got no onChangeTrack even though a started for
    // reloaded.
    assertEquals(emptyList<Any?>(), js.changedTrackIds())
  }
}
