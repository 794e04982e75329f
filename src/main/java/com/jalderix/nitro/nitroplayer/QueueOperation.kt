/*
 * Lists the four queue changes, each tied to a fixed integer from zero to three.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents a queue operation
 */
@Keep
@DoNotStrip
enum class QueueOperation(val value: Int) {
  ADD(0),
  REMOVE(1),
  CLEAR(2),
  UPDATE(3);

  companion object
}
