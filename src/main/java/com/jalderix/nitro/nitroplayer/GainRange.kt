/*
 * Holds a gain minimum and maximum as Doubles. The companion's static fromCpp is kept from
 * stripping and builds instances by name.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Gain range
 */
@DoNotStrip
@Keep
data class GainRange(
  val min: Double,
  val max: Double
) {
  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      min: Double,
      max: Double
    ): GainRange {
      // The values are copied in without checks, so min is never compared with max.
      return GainRange(
        min,
        max
      )
    }
  }
}
