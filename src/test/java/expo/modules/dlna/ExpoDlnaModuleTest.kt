/*
 * Drives the ExpoDlna module through HostCalls, which calls module functions by "Module.function"
 * name and returns their values or outcomes. A DlnaRenderer on loopback answers the discovery
 * search (system properties aim discovery at its port) and the control actions, and exposes its
 * URI, transport state, position and volume for checking. Module events reach the test through the
 * application's event listener, filtered to ExpoDlna. Wireless display routes are added to
 * MediaRouter's system state by reflection to reach the projection path. js.pass is called
 * wherever the module's polling or callbacks need time to run.
 */
package expo.modules.dlna

import android.content.Intent
import android.media.MediaRouter
import com.telrerio.MainApplication
import host.HostCalls
import host.Network
import host.Outcome
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.dlna.DlnaRenderer

@RunWith(RobolectricTestRunner::class)
class ExpoDlnaModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()
  /**
   * A 120-second medium, long enough that playback never ends by itself in the tests that use this
   * renderer.
   */
  private val renderer = DlnaRenderer("Living Room", mediaSeconds = 120)

  @Before
  fun setUp() {
    // Set before any discovery starts so the search goes to the loopback renderer rather than the
    // network.
    System.setProperty("expo.dlna.ssdpHost", "127.0.0.1")
    System.setProperty("expo.dlna.ssdpPort", renderer.ssdpPort.toString())
    Network.onWifi(app)
    // Keeps only events emitted by the ExpoDlna module.
    app.expoModules.eventListener = { module, name, body -> if (module == "ExpoDlna") events += name to body }
  }

  @After
  fun tearDown() {
    // Called through js.call, the form the tests use where an error outcome is expected, because a
    // test may end without discovery running or a device connected.
    js.call("ExpoDlna.stopDiscovery", emptyList())
    js.call("ExpoDlna.disconnectFromDevice", emptyList())
    // Closing the renderer frees its ports for the next test.
    renderer.close()
  }

  /**
   * An event sent without a body is recorded as an empty map.
   */
  private fun named(name: String) = events.filter { it.first == name }.map { it.second.orEmpty() }

  /**
   * Checks the condition, passing 50 ms between checks until the deadline, then asserts once more
   * so a condition met right at the deadline still passes.
   */
  private fun waitFor(ms: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!condition() && System.currentTimeMillis() < end) js.pass(50)
    assertTrue("condition not met in $ms ms", condition())
  }

  /**
   * Returns the id of the first found event, which is Living Room's as long as it is the only
   * device reported.
   */
  private fun foundId(): String {
    js.value("ExpoDlna.startDiscovery")
    waitFor { named("onDeviceFound").any { (it["device"] as? Map<*, *>)?.get("name") == "Living Room" } }
    return (named("onDeviceFound").first()["device"] as Map<*, *>)["id"] as String
  }

  /**
   * Finds the renderer, connects to it, and requires connectToDevice to answer true.
   */
  private fun connected(): String = foundId().also { assertEquals(true, js.value("ExpoDlna.connectToDevice", it)) }

  // The system reports a wireless display route, as it does for a Wi-Fi display; the module lists it under an id.
  private fun wirelessDisplay(name: String): Pair<MediaRouter.RouteInfo, Any?> {
    // The system route category lives in MediaRouter's static state, which is not public, so it is
    // reached by reflection.
    val systemCategory = ReflectionHelpers.getField<MediaRouter.RouteCategory>(ReflectionHelpers.getStaticField(MediaRouter::class.java, "sStatic"), "mSystemCategory")
    val route = ReflectionHelpers.callConstructor(MediaRouter.RouteInfo::class.java, ClassParameter.from(MediaRouter.RouteCategory::class.java, systemCategory))
    ReflectionHelpers.setField(route, "mName", name)
    ReflectionHelpers.setField(route, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
    // addRouteStatic registers the route and notifies MediaRouter callbacks, which is how the
    // module learns of it.
    ReflectionHelpers.callStaticMethod<Unit>(MediaRouter::class.java, "addRouteStatic", ClassParameter.from(MediaRouter.RouteInfo::class.java, route))
    waitFor { named("onDeviceFound").any { (it["device"] as? Map<*, *>)?.get("name") == name } }
    // Returns the route, so a test can change its status later, together with the id the module
    // assigned it.
    return route to (named("onDeviceFound").first { (it["device"] as? Map<*, *>)?.get("name") == name }["device"] as Map<*, *>)["id"]
  }

  @Suppress("UNCHECKED_CAST")
  private fun status() = js.value("ExpoDlna.getPlaybackStatus") as Map<String, Any?>

  @Test
  fun discoveryFindsTheRendererAndReadsItsDescription() {
    val id = foundId()
    // The id is the renderer's UDN with its "uuid:" prefix removed.
    assertEquals(renderer.udn.removePrefix("uuid:"), id)
    val device = (js.value("ExpoDlna.getDevices") as List<*>).single() as Map<*, *>
    assertEquals("dlna", device["type"])
    assertEquals("127.0.0.1", device["ipAddress"])
    // The control, rendering and event URLs come from the renderer's description document.
    assertTrue((device["controlURL"] as String).endsWith("/upnp/control/AVTransport"))
    assertTrue((device["renderControlURL"] as String).endsWith("/upnp/control/RenderingControl"))
    assertTrue((device["eventSubURL"] as String).endsWith("/upnp/event/AVTransport"))
    js.value("ExpoDlna.stopDiscovery")
    // Stopping discovery empties the device list.
    assertEquals(emptyList<Any>(), js.value("ExpoDlna.getDevices"))
  }

  @Test
  fun connectsAndDisconnects() {
    val id = connected()
    assertEquals(true, js.value("ExpoDlna.isConnected"))
    assertEquals(id, (js.value("ExpoDlna.getConnectedDevice") as Map<*, *>)["id"])
    js.value("ExpoDlna.disconnectFromDevice")
    // The disconnect event carries the device id, connected = false and the "dlna" device type.
    assertEquals(mapOf("deviceId" to id, "connected" to false, "deviceType" to "dlna"), named("onConnectionChanged").last())
    assertEquals(false, js.value("ExpoDlna.isConnected"))
    assertNull(js.value("ExpoDlna.getConnectedDevice"))
  }

  @Test
  fun connectingToAnUnknownIdFails() {
    foundId()
    // An id that was never found fails the call and also emits onError with CONNECTION_ERROR, the
    // same message and the requested id.
    val outcome = js.call("ExpoDlna.connectToDevice", listOf("never-found"))
    assertTrue(outcome is Outcome.Error)
    assertEquals(mapOf("code" to "CONNECTION_ERROR", "message" to (outcome as Outcome.Error).message, "deviceId" to "never-found"), named("onError").last())
    assertEquals(false, js.value("ExpoDlna.isConnected"))
  }

  @Test
  fun drivesTheTransport() {
    connected()
    // The arguments are URL, title and MIME type, here with no MIME type.
    js.value("ExpoDlna.play", "http://127.0.0.1/movie.mp4", "Movie", null)
    assertEquals("http://127.0.0.1/movie.mp4", renderer.uri)
    assertEquals("PLAYING", renderer.transportState)
    js.pass(1200)
    // After about 1.2 s of playback the polled position is at least 1 second.
    assertTrue(status().let { it["isPlaying"] == true && (it["position"] as Number).toLong() >= 1 })
    js.value("ExpoDlna.pause")
    assertEquals("PAUSED_PLAYBACK", renderer.transportState)
    assertEquals("PAUSED_PLAYBACK", status()["transportState"])
    js.value("ExpoDlna.seek", 30.7)
    // A 30.7 s seek reaches the renderer as 30,000 ms, so the fraction of a second is dropped.
    assertEquals(30_000L, renderer.positionMillis)
    assertEquals(30L, (status()["position"] as Number).toLong())
    // The call answers true and leaves the renderer playing, yet the status reports a rate of 2.0
    // for the 3.0 requested.
    assertEquals(true, js.value("ExpoDlna.setRate", 3.0))
    assertEquals("PLAYING", renderer.transportState)
    assertEquals(2.0, status()["rate"])
    js.value("ExpoDlna.pause")
    js.value("ExpoDlna.resume")
    assertEquals("PLAYING", status()["transportState"])
    js.value("ExpoDlna.stop")
    assertEquals("STOPPED", renderer.transportState)
    assertEquals(false, status()["isPlaying"])
  }

  @Test
  fun setsVolumeAndMute() {
    connected()
    js.value("ExpoDlna.setVolume", 35.9)
    // 35.9 is truncated to 35, on the renderer and in the status.
    assertEquals(35, renderer.volume)
    assertEquals(35, status()["volume"])
    js.value("ExpoDlna.setMuted", true)
    // Muting sets the renderer's volume to 0, and unmuting restores the 35 set before.
    assertEquals(0, renderer.volume)
    assertEquals(true, status()["isMuted"])
    js.value("ExpoDlna.setMuted", false)
    assertEquals(35, renderer.volume)
    assertEquals(false, status()["isMuted"])
  }

  @Test
  fun reportsStatusWhilePlayingAndCompletion() {
    // The media plays in real time and the status is polled on the main looper's clock, which runs slower on a
    // loaded machine: 8 s leaves room for a poll while it plays. The search goes to this renderer's own free port.
    DlnaRenderer("Living Room", mediaSeconds = 8).use { short ->
      System.setProperty("expo.dlna.ssdpPort", short.ssdpPort.toString())
      connected()
      js.value("ExpoDlna.play", "http://127.0.0.1/clip.mp3", null, null)
      val buffering = js.value("ExpoDlna.getBufferingStatus") as Map<*, *>
      // Right after play the module reports no buffering and the 8-second duration.
      assertEquals(false to 8L, buffering["isBuffering"] to buffering["duration"])
      waitFor(30_000) { named("onPlaybackStatusChanged").any { it["isCompleted"] == true } }
      assertEquals("STOPPED", short.transportState)
      // Exactly one completion event is emitted, and its position equals the 8-second duration.
      val done = named("onPlaybackStatusChanged").single { it["isCompleted"] == true }
      assertEquals(8L, done["position"])
      // At least one earlier poll saw the media playing past its first second.
      assertTrue(named("onPlaybackStatusChanged").any { it["transportState"] == "PLAYING" && (it["position"] as Number).toLong() >= 1 })
    }
  }

  @Test
  fun projectsToAWirelessDisplayThroughMediaRouter() {
    // The module exports the two projection modes as constants.
    assertEquals(mapOf("SCREEN_MIRRORING" to "SCREEN_MIRRORING", "VIDEO_ONLY" to "VIDEO_ONLY"), app.expoModules.constants("ExpoDlna"))
    assertEquals(true, js.value("ExpoDlna.isProjectionSupported"))
    js.value("ExpoDlna.startDiscovery")
    // The system reports a wireless display route, as it does for a Wi-Fi display.
    val systemCategory = ReflectionHelpers.getField<MediaRouter.RouteCategory>(ReflectionHelpers.getStaticField(MediaRouter::class.java, "sStatic"), "mSystemCategory")
    val route = ReflectionHelpers.callConstructor(MediaRouter.RouteInfo::class.java, ClassParameter.from(MediaRouter.RouteCategory::class.java, systemCategory))
    ReflectionHelpers.setField(route, "mName", "Bedroom Display")
    ReflectionHelpers.setField(route, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
    ReflectionHelpers.callStaticMethod<Unit>(MediaRouter::class.java, "addRouteStatic", ClassParameter.from(MediaRouter.RouteInfo::class.java, route))
    // Wireless display routes are reported with type "miracast".
    waitFor { named("onDeviceFound").any { (it["device"] as? Map<*, *>)?.get("type") == "miracast" } }
    val id = (named("onDeviceFound").first { (it["device"] as? Map<*, *>)?.get("type") == "miracast" }["device"] as Map<*, *>)["id"]
    assertEquals(true, js.value("ExpoDlna.startProjection", id, "VIDEO_ONLY"))
    // The projection connection event carries no deviceType, unlike the renderer's.
    assertEquals(mapOf("deviceId" to id, "connected" to true), named("onConnectionChanged").last())
    js.value("ExpoDlna.play", "http://127.0.0.1/movie.mp4", "Movie", "video/mp4")
    // During projection, play starts an ACTION_VIEW activity for the URL instead of sending it to
    // a renderer.
    val started = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, started.action)
    assertEquals("http://127.0.0.1/movie.mp4", started.dataString)
    assertEquals(true, js.value("ExpoDlna.stopProjection"))
    assertEquals(mapOf("deviceId" to id, "connected" to false), named("onConnectionChanged").last())
  }

  @Test
  fun connectingToARendererEndsAProjectionSoItCanStartAgain() {
    val rendererId = foundId()
    val display = wirelessDisplay("Bedroom Display").second
    assertEquals(true, js.value("ExpoDlna.startProjection", display, "VIDEO_ONLY"))
    assertEquals(true, js.value("ExpoDlna.isConnected"))
    // Connecting to the renderer while projecting succeeds and makes the renderer the connected
    // device.
    assertEquals(true, js.value("ExpoDlna.connectToDevice", rendererId))
    assertEquals(rendererId, (js.value("ExpoDlna.getConnectedDevice") as Map<*, *>)["id"])
    // Because the renderer connection ended the projection, starting it again succeeds and raises
    // no ALREADY_PROJECTING error.
    assertEquals(true, js.value("ExpoDlna.startProjection", display, "VIDEO_ONLY"))
    assertFalse(named("onError").any { it["code"] == "ALREADY_PROJECTING" })
    assertEquals(true, js.value("ExpoDlna.isConnected"))
  }

  @Test
  fun aStatusUpdateOfTheProjectedDisplayKeepsItListedAndConnected() {
    js.value("ExpoDlna.startDiscovery")
    val (route, id) = wirelessDisplay("Bedroom Display")
    js.pass(500)
    // Counts events naming the display, whether the id sits at the top of the body or inside its
    // device map.
    val mentions = { named("onDeviceFound").count { it["id"] == id || (it["device"] as? Map<*, *>)?.get("id") == id } }
    // After half a second of discovery the display has been announced exactly once.
    assertEquals(1, mentions())
    assertEquals(true, js.value("ExpoDlna.startProjection", id, "VIDEO_ONLY"))
    // The display reports a new status; MediaRouter tells its callbacks the known route changed.
    ReflectionHelpers.callInstanceMethod<Unit>(route, "setStatusInt", ClassParameter.from(CharSequence::class.java, "Connected"))
    js.pass(500)
    // The status change neither removes the display nor reports it again, and the connection stays
    // on it.
    assertEquals(emptyList<Any>(), named("onDeviceDisappeared"))
    assertEquals(mapOf("deviceId" to id, "connected" to true), named("onConnectionChanged").last())
    assertEquals(true, js.value("ExpoDlna.isConnected"))
    assertEquals(id, (js.value("ExpoDlna.getConnectedDevice") as Map<*, *>)["id"])
    assertEquals(id, (js.value("ExpoDlna.getDevices") as List<*>).map { it as Map<*, *> }.single { it["type"] == "miracast" }["id"])
    assertEquals(1, named("onDeviceFound").count { (it["device"] as? Map<*, *>)?.get("id") == id })
  }

  // The rules

  @Test
  fun soapFaultsRejectTheCallAndLeaveTheRendererAsItWas() {
    connected()
    // Pausing with nothing loaded makes the renderer answer with a SOAP fault; the call fails with
    // the fault code in its message and emits PAUSE_ERROR.
    val pause = js.call("ExpoDlna.pause", emptyList())
    assertTrue(pause is Outcome.Error && pause.message!!.contains("701"))
    assertEquals("PAUSE_ERROR", named("onError").last()["code"])
    js.value("ExpoDlna.play", "http://127.0.0.1/movie.mp4", "Movie", "video/mp4")
    js.value("ExpoDlna.seek", 20.0)
    // A seek to 600 s, beyond the 120-second medium, is refused with the renderer's fault code and
    // emits SEEK_ERROR.
    val seek = js.call("ExpoDlna.seek", listOf(600.0))
    assertTrue(seek is Outcome.Error && seek.message!!.contains("711"))
    assertEquals("SEEK_ERROR", named("onError").last()["code"])
    // The position is still just after the 20 s seek, allowing for the seconds played since then.
    assertTrue(renderer.positionMillis in 20_000L..25_000L)
    assertTrue((status()["position"] as Number).toLong() in 20L..25L)
  }

  @Test
  fun parsesUpnpTimes() {
    // 0 h, 1 min, 23.500 s gives 60 + 23 = 83, with the fraction dropped; 01:02:03 gives 3600 +
    // 120 + 3 = 3723.
    assertEquals(83L, XMLUtils.parseTimeToSeconds("0:01:23.500"))
    assertEquals(3723L, XMLUtils.parseTimeToSeconds("01:02:03"))
    // Text that is not a time, and a time with only two fields, both give 0.
    assertEquals(0L, XMLUtils.parseTimeToSeconds("NOT_IMPLEMENTED"))
    assertEquals(0L, XMLUtils.parseTimeToSeconds("02:03"))
  }

  @Test
  fun pollingStopsOnStopAndOnRelease() {
    connected()
    js.value("ExpoDlna.play", "http://127.0.0.1/movie.mp4", "Movie", "video/mp4")
    val polled = { named("onPlaybackStatusChanged").size }
    val before = polled()
    js.pass(2500)
    // While playing, status events keep arriving.
    assertTrue(polled() > before)
    js.value("ExpoDlna.stop")
    js.pass(500)
    val afterStop = polled()
    js.pass(3000)
    // Half a second after stop, no further status events come in during the next 3 s.
    assertEquals(afterStop, polled())
    js.value("ExpoDlna.play", "http://127.0.0.1/movie.mp4", "Movie", "video/mp4")
    js.pass(500)
    // release answers true, stops polling and leaves the renderer stopped.
    assertEquals(true, js.value("ExpoDlna.release"))
    js.pass(500)
    val afterRelease = polled()
    js.pass(3000)
    assertEquals(afterRelease, polled())
    assertEquals("STOPPED", renderer.transportState)
  }
}
