package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * One band of the equalizer: its index, centre frequency in Hz, gain in dB and a label such as "1 kHz".
 */
@Keep
@DoNotStrip
data class EqualizerBand(
  val index: Double,
  val centerFrequency: Double,
  val gainDb: Double,
  val frequencyLabel: String
)
