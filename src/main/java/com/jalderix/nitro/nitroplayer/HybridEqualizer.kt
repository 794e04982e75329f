/*
 * Mirrors the process-wide EqualizerCore for JS. The plain properties re-read the core on every
 * access and answer on the calling thread. State, bands and every change run through
 * Promise.async. Listeners are added with removals, so dispose detaches only this object's
 * callbacks from the shared core.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.equalizer.EqualizerCore

/**
 * The Equalizer hybrid object: JS's view of the player's equalizer, [EqualizerCore].
 */
class HybridEqualizer : HybridEqualizerSpec() {
  private val core = EqualizerCore.getInstance(
    NitroModules.applicationContext ?: throw IllegalStateException("The Nitro modules have no application context")
  )

  /** Removes the listeners this object put on the shared equalizer; JS disposes of it, e.g. when it reloads. */
  private val removals = ArrayList<() -> Unit>()

  override fun dispose() = removals.forEach { it() }

  override val isEnabled: Boolean get() = core.isEnabled()
  /**
   * The core already returns a NullType variant, which is passed through unchanged.
   */
  override val currentPresetName: Variant_NullType_String? get() = core.getCurrentPresetName()
  override val builtInPresets: Array<EqualizerPreset> get() = core.getBuiltInPresets()
  override val customPresets: Array<EqualizerPreset> get() = core.getCustomPresets()
  override val presets: Array<EqualizerPreset> get() = core.getPresets()
  override val bandRange: GainRange get() = core.bandRange
  /**
   * Each read of state or bands starts a fresh async fetch and returns a new promise; nothing is
   * cached here.
   */
  override val state: Promise<EqualizerState> get() = Promise.async { core.getState() }
  override val bands: Promise<Array<EqualizerBand>> get() = Promise.async { core.getBands() }

  override fun setEnabled(enabled: Boolean): Promise<Unit> = Promise.async { core.setEnabled(enabled) }

  /**
   * The JS number is truncated to a band index, so 2.9 selects band 2.
   */
  override fun setBandGain(bandIndex: Double, gainDb: Double): Promise<Unit> =
    Promise.async { core.setBandGain(bandIndex.toInt(), gainDb) }

  override fun setAllBandGains(gains: DoubleArray): Promise<Unit> = Promise.async { core.setAllBandGains(gains) }

  override fun applyPreset(presetName: String): Promise<Unit> = Promise.async { core.applyPreset(presetName) }

  override fun reset(): Promise<Unit> = Promise.async { core.reset() }

  override fun saveCustomPreset(name: String): Promise<Unit> = Promise.async { core.saveCustomPreset(name) }

  override fun deleteCustomPreset(name: String): Promise<Unit> = Promise.async { core.deleteCustomPreset(name) }

  override fun onEnabledChange(callback: (enabled: Boolean) -> Unit) {
    core.enabledListeners.add(callback, removals)
  }

  override fun onPresetChange(callback: (presetName: Variant_NullType_String?) -> Unit) {
    core.presetListeners.add(callback, removals)
  }

  override fun onBandChange(callback: (bands: Array<EqualizerBand>) -> Unit) {
    core.bandListeners.add(callback, removals)
  }
}
