/*
 * Checks the AudioDevices bridge against the outputs that AudioOutputs.install sets up for the
 * Robolectric app. Each test installs them first, then reads or changes the list through HostCalls
 * by member name.
 */
package com.jalderix.nitro.nitroplayer

import host.AudioOutputs
import host.HostCalls
import host.Outcome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioDevicesTest {
  private val app = RuntimeEnvironment.getApplication()
  private val js = HostCalls()

  @Suppress("UNCHECKED_CAST")
  private fun devices() = js.value("AudioDevices.audioDevices") as List<Map<String, Any?>>

  @Test
  fun audioDevicesListsTheOutputsThatAndroidReports() {
    AudioOutputs.install(app)
    assertEquals(
      listOf(mapOf("id" to 2.0, "name" to "Phone speaker", "type" to 2.0, "isActive" to false)),
      devices().take(1)
    )
    assertEquals(listOf("Phone speaker", "Wired headphones", "Bluetooth headset"), devices().map { it["name"] })
  }

  @Test
  fun setAudioDeviceChoosesAReportedDeviceAndRefusesOthers() {
    AudioOutputs.install(app)
    // Id 4 is the third reported device, so choosing it marks only that entry active. The refused
    // id 99 must then leave that choice as it was.
    js.value("AudioDevices.setAudioDevice", 4)
    assertEquals(listOf(false, false, true), devices().map { it["isActive"] })
    val refused = js.call("AudioDevices.setAudioDevice", listOf(99)) as Outcome.Error
    assertEquals("No audio output device with id 99", refused.message)
    assertEquals(listOf(false, false, true), devices().map { it["isActive"] })
  }
}
