package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the reason for track changes
 */
@Keep
@DoNotStrip
enum class Reason(val value: Int) {
  USER_ACTION(0),
  SKIP(1),
  END(2),
  ERROR(3),
  REPEAT(4);

  /**
   * The empty companion lets extensions be declared on Reason.Companion.
   */
  companion object
}
