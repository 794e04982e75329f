package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A named set of gains in dB, one for each band, built in or saved by the user.
 */
@Keep
@DoNotStrip
data class EqualizerPreset(
  val name: String,
  val gains: DoubleArray,
  val type: PresetType
)
