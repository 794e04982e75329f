package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback that has a single parameter [progress] and returns Unit.
 */
@Keep
@DoNotStrip
internal interface Func_void_DownloadProgress : (DownloadProgress) -> Unit {
  override fun invoke(progress: DownloadProgress): Unit
}
