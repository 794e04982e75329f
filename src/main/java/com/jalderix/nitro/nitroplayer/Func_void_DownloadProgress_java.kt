package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A Kotlin implementation of a callback that has a single parameter [progress] and returns Unit.
 */
@Keep
@DoNotStrip
internal class Func_void_DownloadProgress_java(
  private val function: (progress: DownloadProgress) -> Unit,
): Func_void_DownloadProgress {
  /**
   * Runs the wrapped lambda on the caller's thread, and any exception it throws reaches the
   * caller.
   */
  override fun invoke(progress: DownloadProgress): Unit = this.function(progress)
}
