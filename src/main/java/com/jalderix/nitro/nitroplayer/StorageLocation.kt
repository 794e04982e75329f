/*
 * Names two storage places, PRIVATE as zero and PUBLIC as one, each carried by its value.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Storage location
 */
@Keep
@DoNotStrip
enum class StorageLocation(val value: Int) {
  PRIVATE(0),
  PUBLIC(1);

  companion object
}
