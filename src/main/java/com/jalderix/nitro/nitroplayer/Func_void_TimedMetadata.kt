package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [metadata] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_TimedMetadata : (TimedMetadata) -> Unit {
  /**
   * Both the native-backed and the lambda-backed class implement this contract.
   */
  override fun invoke(metadata: TimedMetadata): Unit
}
