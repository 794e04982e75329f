/*
 * Drives the Equalizer bridge through HostCalls and checks its effect on EqualizerCore. The core's
 * processing object, present once initialize has run, holds the gains actually applied. restart()
 * runs before each test and again inside the persistence test, so saved presets must be reloaded
 * by a fresh core. Callbacks from every HostCalls instance land in one list, letting tests assert
 * exactly which listeners fired and in what order. Gains cross the bridge as Doubles and reach
 * processing as Floats.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.nitroplayer.equalizer.EqualizerCore
import com.telrerio.MainApplication
import host.HostCalls
import host.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class EqualizerTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private var js = HostCalls(app)
  private val callbacks = mutableListOf<Pair<String, List<Any?>>>()

  @Before
  fun startProcess() = restart()

  /** A new process: the equalizer's singleton is gone, the app's stored preferences stay. */
  private fun restart() {
    // Clearing the static instance makes the next getInstance build a fresh core, which has to
    // reload anything saved.
    ReflectionHelpers.setStaticField(EqualizerCore::class.java, "instance", null)
    // A new HostCalls is built too, and each one appends to the same callbacks list, so records
    // from before a restart are kept.
    js = HostCalls(app).apply { callbackListener = { target, args -> callbacks += target to args } }
  }

  private fun core() = EqualizerCore.getInstance(app)

  @Suppress("UNCHECKED_CAST")
  private fun gains(): List<Double> = (js.value("Equalizer.bands") as List<Map<String, Any?>>).map { it["gainDb"] as Double }

  /**
   * Casts to Outcome.Error, so a call that succeeds fails the test with a ClassCastException. The
   * code field carries the exception's simple name, such as "IllegalArgumentException".
   */
  private fun error(target: String, vararg args: Any?) = js.call(target, args.toList()) as Outcome.Error

  @Test
  fun setEnabledTurnsTheEffectOnAndTellsListeners() {
    // initialize gives the core its processing object, which the check on processing!!.enabled
    // needs.
    core().initialize(7)
    js.value("Equalizer.onEnabledChange", "callback")
    assertEquals(false, js.value("Equalizer.isEnabled"))
    js.value("Equalizer.setEnabled", true)
    assertEquals(true, js.value("Equalizer.isEnabled"))
    assertTrue(core().processing!!.enabled)
    // Enabling again is no change, so exactly one onEnabledChange(true) is recorded.
    js.value("Equalizer.setEnabled", true)
    assertEquals(listOf("Equalizer.onEnabledChange" to listOf<Any?>(true)), callbacks)
  }

  @Test
  fun anEqualizerThatJsDisposedOfTellsItsListenersNoMore() {
    js.value("Equalizer.onEnabledChange", "callback")
    js.value("Equalizer.dispose")
    // Flips whatever the current value is, so a change does happen while the listener is gone.
    js.value("Equalizer.setEnabled", js.value("Equalizer.isEnabled") != true)
    assertEquals(emptyList<Any?>(), callbacks)
  }

  @Test
  fun settingsMadeBeforeThePlayerAreCarriedToItsAudioSession() {
    // Settings made before initialize are held by the core and applied when initialize(11) creates
    // processing.
    js.value("Equalizer.setEnabled", true)
    js.value("Equalizer.setBandGain", 3, 4.5)
    core().initialize(11)
    val processing = core().processing!!
    assertTrue(processing.enabled)
    assertEquals(4.5f, processing.getPreEqBandByChannelIndex(0, 3).gain)
    // Band 5 sits at 1000 Hz, matching its "1 kHz" label in bands.
    assertEquals(1000f, processing.getPreEqBandByChannelIndex(0, 5).cutoffFrequency)
  }

  @Test
  fun bandsAndRangeDescribeTheTenBands() {
    @Suppress("UNCHECKED_CAST")
    val bands = js.value("Equalizer.bands") as List<Map<String, Any?>>
    assertEquals(10, bands.size)
    assertEquals(mapOf("index" to 5.0, "centerFrequency" to 1000.0, "gainDb" to 0.0, "frequencyLabel" to "1 kHz"), bands[5])
    // Gains are bounded to ±12 dB, the range that setBandGain and setAllBandGains clamp to.
    assertEquals(mapOf("min" to -12.0, "max" to 12.0), js.value("Equalizer.bandRange"))
  }

  @Test
  fun setBandGainClampsToTheRangeAndLeavesThePreset() {
    core().initialize(7)
    // onPresetChange is registered after the preset is applied, so only setBandGain's clearing of
    // the name is recorded.
    js.value("Equalizer.applyPreset", "Rock")
    js.value("Equalizer.onPresetChange", "callback")
    js.value("Equalizer.setBandGain", 2, 40)
    js.value("Equalizer.setBandGain", 4, -30)
    // Rock's gains stay on bands 0, 1 and 3. Band 2 clamps from 40 to 12, and band 4 from -30 to
    // -12.
    assertEquals(listOf(5.0, 4.0, 12.0, 1.0, -12.0), gains().take(5))
    assertEquals(12f, core().processing!!.getPreEqBandByChannelIndex(0, 2).gain)
    assertEquals(null, js.value("Equalizer.currentPresetName"))
    assertEquals(listOf("Equalizer.onPresetChange" to listOf<Any?>(null)), callbacks)
    // Band indices run 0 to 9, so 10 is refused.
    assertEquals("IllegalArgumentException", error("Equalizer.setBandGain", 10, 1).code)
  }

  @Test
  fun setAllBandGainsSetsEachBand() {
    js.value("Equalizer.onBandChange", "callback")
    val gains = listOf(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 20.0)
    js.value("Equalizer.setAllBandGains", gains)
    // 20.0 clamps to 12.0, and setting the whole list yields one onBandChange, not ten.
    assertEquals(gains.dropLast(1) + 12.0, gains())
    assertEquals(1, callbacks.size)
    // A list that is not ten long is refused.
    assertEquals("IllegalArgumentException", error("Equalizer.setAllBandGains", listOf(1.0, 2.0)).code)
  }

  @Test
  fun applyPresetSetsEveryBandAndTellsListeners() {
    core().initialize(7)
    js.value("Equalizer.onPresetChange", "callback")
    js.value("Equalizer.onBandChange", "callback")
    @Suppress("UNCHECKED_CAST")
    val builtIn = js.value("Equalizer.builtInPresets") as List<Map<String, Any?>>
    val pop = builtIn.first { it["name"] == "Pop" }
    assertEquals("built_in", pop["type"])
    js.value("Equalizer.applyPreset", "Pop")
    // Both the bridge's gains and the per-channel band gains in processing, as Floats, match the
    // preset.
    assertEquals(pop["gains"], gains())
    assertEquals((pop["gains"] as List<*>).map { (it as Double).toFloat() },
      (0 until 10).map { core().processing!!.getPreEqBandByChannelIndex(0, it).gain })
    assertEquals("Pop", js.value("Equalizer.currentPresetName"))
    // The band change is reported before the preset change, and the preset callback carries the
    // name.
    assertEquals(listOf("Equalizer.onBandChange", "Equalizer.onPresetChange"), callbacks.map { it.first })
    assertEquals(listOf<Any?>("Pop"), callbacks[1].second)
  }

  @Test
  fun anUnknownPresetIsRefused() {
    js.value("Equalizer.applyPreset", "Jazz")
    // A failed apply leaves the earlier preset, Jazz, as current.
    val refused = error("Equalizer.applyPreset", "No such preset")
    assertEquals("Unknown equalizer preset: No such preset", refused.message)
    assertEquals("Jazz", js.value("Equalizer.currentPresetName"))
    assertEquals("IllegalArgumentException", error("Equalizer.deleteCustomPreset", "No such preset").code)
    // Deleting an unknown custom preset is refused, as is saving under a built-in name such as
    // Rock.
    assertEquals("IllegalArgumentException", error("Equalizer.saveCustomPreset", "Rock").code)
  }

  @Test
  fun customPresetsAreKeptAcrossRestartsUntilDeleted() {
    js.value("Equalizer.setAllBandGains", List(10) { it.toDouble() })
    // Saving makes the new custom preset current.
    js.value("Equalizer.saveCustomPreset", "Mine")
    assertEquals("Mine", js.value("Equalizer.currentPresetName"))
    restart()
    @Suppress("UNCHECKED_CAST")
    val custom = js.value("Equalizer.customPresets") as List<Map<String, Any?>>
    assertEquals(listOf(mapOf("name" to "Mine", "gains" to List(10) { it.toDouble() }, "type" to "custom")), custom)
    @Suppress("UNCHECKED_CAST")
    val presets = js.value("Equalizer.presets") as List<Map<String, Any?>>
    // presets lists the built-ins first, starting with Flat, and the custom ones after them.
    assertEquals(listOf("Flat", "Mine"), listOf(presets.first()["name"], presets.last()["name"]))
    js.value("Equalizer.reset")
    js.value("Equalizer.applyPreset", "Mine")
    assertEquals(List(10) { it.toDouble() }, gains())
    js.value("Equalizer.deleteCustomPreset", "Mine")
    // Deleting the current custom preset clears the current name, and the deletion still holds
    // after a restart.
    assertEquals(null, js.value("Equalizer.currentPresetName"))
    restart()
    assertEquals(emptyList<Any?>(), js.value("Equalizer.customPresets"))
    assertEquals("IllegalArgumentException", error("Equalizer.applyPreset", "Mine").code)
  }

  @Test
  fun resetFlattensEveryBandAndStateTellsAll() {
    js.value("Equalizer.setEnabled", true)
    js.value("Equalizer.applyPreset", "Bass Boost")
    @Suppress("UNCHECKED_CAST")
    val state = js.value("Equalizer.state") as Map<String, Any?>
    assertEquals(true, state["enabled"])
    assertEquals("Bass Boost", state["currentPreset"])
    // Bass Boost puts +6 dB on band 0.
    assertEquals(6.0, (state["bands"] as List<Map<String, Any?>>)[0]["gainDb"])
    // reset zeroes every gain and clears the preset name, but leaves the effect enabled.
    js.value("Equalizer.reset")
    assertEquals(List(10) { 0.0 }, gains())
    assertEquals(null, js.value("Equalizer.currentPresetName"))
    assertEquals(true, js.value("Equalizer.isEnabled"))
  }
}
