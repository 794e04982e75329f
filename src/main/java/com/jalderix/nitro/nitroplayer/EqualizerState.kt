package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * The equalizer as a whole: on or off, its bands, and the preset last applied (none once a band was changed).
 */
@Keep
@DoNotStrip
data class EqualizerState(
  val enabled: Boolean,
  val bands: Array<EqualizerBand>,
  val currentPreset: Variant_NullType_String?
)
