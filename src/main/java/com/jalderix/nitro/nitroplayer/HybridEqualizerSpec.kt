/*
 * Declares the Kotlin-side contract of an equalizer object that native code reaches through a
 * paired CxxPart. Subclasses supply the enabled flag, presets, gain range and band data, plus
 * async operations that each return a Promise. The native side registers change listeners only
 * through the private _cxx entry points, which forward to the abstract onXxxChange methods.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

abstract class HybridEqualizerSpec: HybridObject() {
  @DoNotStrip
  @Keep
  @Suppress("unused")
  open class CxxPart(javaPart: HybridEqualizerSpec): HybridObject.CxxPart(javaPart) {
    external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridEqualizerSpec"
  }

  /**
   * Each call builds a fresh CxxPart bound to this object; its initHybrid is implemented natively.
   */
  override fun createCxxPart(): CxxPart = CxxPart(this)

  // Properties
  abstract val isEnabled: Boolean
  abstract val currentPresetName: Variant_NullType_String?
  abstract val builtInPresets: Array<EqualizerPreset>
  abstract val customPresets: Array<EqualizerPreset>
  abstract val presets: Array<EqualizerPreset>
  abstract val bandRange: GainRange
  /**
   * Unlike the properties above, state and bands are delivered asynchronously as Promises.
   */
  abstract val state: Promise<EqualizerState>
  abstract val bands: Promise<Array<EqualizerBand>>

  // Methods
  abstract fun setEnabled(enabled: Boolean): Promise<Unit>
  /**
   * bandIndex is a Double, so implementations must turn it into an integer index themselves.
   */
  abstract fun setBandGain(bandIndex: Double, gainDb: Double): Promise<Unit>
  abstract fun setAllBandGains(gains: DoubleArray): Promise<Unit>
  abstract fun applyPreset(presetName: String): Promise<Unit>
  abstract fun reset(): Promise<Unit>
  abstract fun saveCustomPreset(name: String): Promise<Unit>
  abstract fun deleteCustomPreset(name: String): Promise<Unit>
  abstract fun onEnabledChange(callback: (enabled: Boolean) -> Unit)
  abstract fun onPresetChange(callback: (presetName: Variant_NullType_String?) -> Unit)
  abstract fun onBandChange(callback: (bands: Array<EqualizerBand>) -> Unit)

  // Entry points used by the native side to register callbacks
  @DoNotStrip @Keep
  private fun onBandChange_cxx(callback: Func_void_std__vector_EqualizerBand_) {
    onBandChange(callback)
  }

  @DoNotStrip @Keep
  private fun onEnabledChange_cxx(callback: Func_void_bool) {
    onEnabledChange(callback)
  }

  @DoNotStrip @Keep
  private fun onPresetChange_cxx(callback: Func_void_std__optional_std__variant_nitro__NullType__std__string__) {
    onPresetChange(callback)
  }

  /**
   * Returns a fixed label that shows no equalizer state.
   */
  override fun toString(): String = "[HybridObject Equalizer]"
}
