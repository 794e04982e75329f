package com.jalderix.nitro.nitroplayer.equalizer

import android.content.Context
import android.media.audiofx.DynamicsProcessing
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.nitroplayer.EqualizerBand
import com.jalderix.nitro.nitroplayer.EqualizerPreset
import com.jalderix.nitro.nitroplayer.EqualizerState
import com.jalderix.nitro.nitroplayer.GainRange
import com.jalderix.nitro.nitroplayer.PresetType
import com.jalderix.nitro.nitroplayer.Variant_NullType_String
import com.jalderix.nitro.nitroplayer.core.ListenerRegistry
import org.json.JSONArray
import org.json.JSONObject
import unnamed.DynamicsProcessingHelper

/**
 * The player's 10-band equalizer: the pre-EQ stage of a DynamicsProcessing effect on the player's audio session.
 * Gains, the enabled flag and the current preset are kept here, so they may be set before the player exists and
 * are applied when [initialize] attaches the effect. Custom presets are kept in shared preferences.
 */
class EqualizerCore private constructor(private val context: Context) {
  companion object {
    private const val PREFS_NAME = "NitroPlayerEqualizer"
    private const val KEY_CUSTOM_PRESETS = "customPresets"
    private const val MIN_GAIN_DB = -12.0
    private const val MAX_GAIN_DB = 12.0

    /** Centre frequencies in Hz; their number is the pre-EQ band count of DynamicsProcessingHelper's config. */
    private val FREQUENCIES = floatArrayOf(31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f)

    private val BUILT_IN_PRESETS = linkedMapOf(
      "Flat" to doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
      "Bass Boost" to doubleArrayOf(6.0, 5.0, 4.0, 2.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0),
      "Treble Boost" to doubleArrayOf(0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 2.0, 4.0, 5.0, 6.0),
      "Rock" to doubleArrayOf(5.0, 4.0, 3.0, 1.0, -1.0, -1.0, 1.0, 3.0, 4.0, 5.0),
      "Pop" to doubleArrayOf(-1.0, 0.0, 2.0, 4.0, 5.0, 4.0, 2.0, 0.0, -1.0, -1.0),
      "Jazz" to doubleArrayOf(4.0, 3.0, 1.0, 2.0, -2.0, -2.0, 0.0, 1.0, 3.0, 4.0),
      "Classical" to doubleArrayOf(5.0, 4.0, 3.0, 2.0, -1.0, -1.0, 0.0, 2.0, 3.0, 4.0),
      "Vocal" to doubleArrayOf(-2.0, -3.0, -3.0, 1.0, 4.0, 4.0, 3.0, 1.0, 0.0, -2.0),
    )

    @Volatile
    private var instance: EqualizerCore? = null

    fun getInstance(context: Context): EqualizerCore =
      instance ?: synchronized(this) {
        instance ?: EqualizerCore(context.applicationContext ?: context).also { instance = it }
      }
  }

  private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
  private val gains = DoubleArray(FREQUENCIES.size)
  private var enabled = false
  private var currentPreset: String? = null
  /** The audio session that the effect is attached to (0: none yet). */
  internal var audioSessionId = 0
    private set

  /** The effect on the player's audio session, once [initialize] has attached it. */
  internal var processing: DynamicsProcessing? = null
    private set

  val enabledListeners = ListenerRegistry<(Boolean) -> Unit>()
  val presetListeners = ListenerRegistry<(Variant_NullType_String?) -> Unit>()
  val bandListeners = ListenerRegistry<(Array<EqualizerBand>) -> Unit>()

  /** Attaches the equalizer to [audioSessionId] (the player's), carrying over the gains and the enabled flag. */
  @Synchronized
  fun initialize(audioSessionId: Int) {
    if (processing != null && this.audioSessionId == audioSessionId) return
    processing?.let {
      DynamicsProcessingHelper.disable(it)
      it.release()
    }
    val eq = DynamicsProcessing.Eq(true, true, FREQUENCIES.size)
    FREQUENCIES.forEachIndexed { i, frequency ->
      eq.setBand(i, DynamicsProcessingHelper.createEqBandWithGain(frequency, gains[i].toFloat()))
    }
    val config = DynamicsProcessingHelper.createConfigBuilder().setPreEqAllChannelsTo(eq).build()
    processing = DynamicsProcessingHelper.createDynamicsProcessing(audioSessionId, config).also {
      DynamicsProcessingHelper.setProcessingEnabled(it, enabled)
    }
    this.audioSessionId = audioSessionId
  }

  @Synchronized
  fun isEnabled(): Boolean = enabled

  fun setEnabled(enabled: Boolean) {
    synchronized(this) {
      if (this.enabled == enabled) return
      this.enabled = enabled
      processing?.let { DynamicsProcessingHelper.setProcessingEnabled(it, enabled) }
    }
    enabledListeners.forEach { it(enabled) }
  }

  val bandRange: GainRange get() = GainRange(MIN_GAIN_DB, MAX_GAIN_DB)

  @Synchronized
  fun getBands(): Array<EqualizerBand> = Array(FREQUENCIES.size) { i ->
    val frequency = FREQUENCIES[i]
    val label = if (frequency >= 1000f) "${(frequency / 1000f).toInt()} kHz" else "${frequency.toInt()} Hz"
    EqualizerBand(i.toDouble(), frequency.toDouble(), gains[i], label)
  }

  @Synchronized
  fun getCurrentPresetName(): Variant_NullType_String? = currentPreset?.let { Variant_NullType_String.create(it) }

  @Synchronized
  fun getState(): EqualizerState = EqualizerState(enabled, getBands(), getCurrentPresetName())

  /** Sets one band's gain, clamped to [bandRange]; the bands no longer follow a preset. */
  fun setBandGain(bandIndex: Int, gainDb: Double) {
    require(bandIndex in FREQUENCIES.indices) { "Band index $bandIndex is out of range 0..${FREQUENCIES.size - 1}" }
    synchronized(this) { applyGain(bandIndex, gainDb) }
    changed(null)
  }

  /** Sets every band's gain, one value a band, each clamped to [bandRange]; the bands no longer follow a preset. */
  fun setAllBandGains(gains: DoubleArray) {
    require(gains.size == FREQUENCIES.size) { "Expected ${FREQUENCIES.size} gains, got ${gains.size}" }
    synchronized(this) { gains.forEachIndexed { i, gain -> applyGain(i, gain) } }
    changed(null)
  }

  fun getBuiltInPresets(): Array<EqualizerPreset> =
    BUILT_IN_PRESETS.map { (name, gains) -> EqualizerPreset(name, gains.copyOf(), PresetType.BUILT_IN) }.toTypedArray()

  @Synchronized
  fun getCustomPresets(): Array<EqualizerPreset> {
    val stored = JSONObject(prefs.getString(KEY_CUSTOM_PRESETS, null) ?: "{}")
    return stored.keys().asSequence().map { name ->
      val gains = stored.getJSONArray(name)
      EqualizerPreset(name, DoubleArray(gains.length()) { gains.getDouble(it) }, PresetType.CUSTOM)
    }.toList().toTypedArray()
  }

  fun getPresets(): Array<EqualizerPreset> = getBuiltInPresets() + getCustomPresets()

  /** Applies the gains of the built-in or custom preset named [presetName]; an unknown name is refused. */
  fun applyPreset(presetName: String) {
    val preset = getPresets().firstOrNull { it.name == presetName }
      ?: throw IllegalArgumentException("Unknown equalizer preset: $presetName")
    synchronized(this) { preset.gains.forEachIndexed { i, gain -> if (i < gains.size) applyGain(i, gain) } }
    changed(presetName)
  }

  /** Sets every band back to 0 dB, with no preset. */
  fun reset() {
    synchronized(this) { gains.indices.forEach { applyGain(it, 0.0) } }
    changed(null)
  }

  /** Saves the current gains as the custom preset [name], which becomes the current preset. */
  fun saveCustomPreset(name: String) {
    require(name.isNotBlank()) { "A preset needs a name" }
    require(name !in BUILT_IN_PRESETS) { "$name is a built-in preset" }
    synchronized(this) {
      val stored = JSONObject(prefs.getString(KEY_CUSTOM_PRESETS, null) ?: "{}")
      stored.put(name, JSONArray(gains.toList()))
      prefs.edit().putString(KEY_CUSTOM_PRESETS, stored.toString()).commit()
      currentPreset = name
    }
    presetListeners.forEach { it(Variant_NullType_String.create(name)) }
  }

  /** Deletes the custom preset [name]; an unknown name is refused. */
  fun deleteCustomPreset(name: String) {
    val wasCurrent = synchronized(this) {
      val stored = JSONObject(prefs.getString(KEY_CUSTOM_PRESETS, null) ?: "{}")
      require(stored.has(name)) { "Unknown custom preset: $name" }
      stored.remove(name)
      prefs.edit().putString(KEY_CUSTOM_PRESETS, stored.toString()).commit()
      (currentPreset == name).also { if (it) currentPreset = null }
    }
    if (wasCurrent) presetListeners.forEach { it(Variant_NullType_String.create(NullType)) }
  }

  private fun applyGain(index: Int, gainDb: Double) {
    gains[index] = gainDb.coerceIn(MIN_GAIN_DB, MAX_GAIN_DB)
    processing?.setPreEqBandAllChannelsTo(
      index,
      DynamicsProcessingHelper.createEqBandWithGain(FREQUENCIES[index], gains[index].toFloat())
    )
  }

  /** Tells the listeners of the new gains, and of the preset they follow now ([presetName], or none) if it changed. */
  private fun changed(presetName: String?) {
    val previous = synchronized(this) { currentPreset.also { currentPreset = presetName } }
    val bands = getBands()
    bandListeners.forEach { it(bands) }
    if (previous == presetName) return
    val name = if (presetName != null) Variant_NullType_String.create(presetName) else Variant_NullType_String.create(NullType)
    presetListeners.forEach { it(name) }
  }
}
