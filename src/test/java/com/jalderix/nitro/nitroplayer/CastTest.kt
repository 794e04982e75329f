package com.jalderix.nitro.nitroplayer

import com.telrerio.MainActivity
import host.HostCalls
import host.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CastTest {
  private val js = HostCalls()
  private val states = ArrayList<List<Any?>>()

  init {
    js.callbackListener = { call, args -> if (call == "Cast.onCastStateChange") states += args }
  }

  private fun connected() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    js.value("Cast.onCastStateChange", "callback")
    js.value("Cast.configure", "CC1AD845")
    js.value("Cast.showCastPicker")
    js.tap("Living Room TV")
    js.pass(500)
  }

  @Test
  fun configureFindsTheReceiver() {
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

  @Test
  fun thePickerNeedsAReceiverApplication() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    val outcome = js.call("Cast.showCastPicker", emptyList())
    assertTrue(outcome is Outcome.Error && outcome.message!!.contains("not configured"))
  }
}
