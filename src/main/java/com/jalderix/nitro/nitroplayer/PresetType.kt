package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the type of a preset
 * - BUILT_IN: Predefined presets
 * - CUSTOM: Custom presets
 */
@Keep
@DoNotStrip
enum class PresetType(val value: Int) {
  /**
   * Each constant carries a fixed value, independent of its declaration order or ordinal.
   */
  BUILT_IN(0),
  CUSTOM(1);

  companion object
}
