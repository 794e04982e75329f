/*
 * Describes an audio device, with its numeric id and type held as Double, a display name and an
 * active flag. fromCpp builds it from the same four arguments.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents an audio device
 */
@Keep
@DoNotStrip
data class TAudioDevice(
  val id: Double,
  val name: String,
  val type: Double,
  val isActive: Boolean
) {
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(id: Double, name: String, type: Double, isActive: Boolean): TAudioDevice {
      return TAudioDevice(id, name, type, isActive)
    }
  }
}
