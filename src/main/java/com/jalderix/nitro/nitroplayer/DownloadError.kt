package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Why a download failed, and whether trying again may help.
 */
@Keep
@DoNotStrip
data class DownloadError(
  val code: String,
  val message: String,
  val isRetryable: Boolean
)
