package com.jalderix.nitro.nitroplayer

import kotlin.Function4 as DownloadStateChangeCallback

@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__string_std__string_DownloadState_std__optional_DownloadError__java
/**
 * Wraps a plain DownloadStateChangeCallback so it satisfies this interface.
 */
constructor(private val function: DownloadStateChangeCallback<String, String, DownloadState, DownloadError?, Unit>): Func_void_std__string_std__string_DownloadState_std__optional_DownloadError_ {
  // Passes the arguments through unchanged; any exception from function propagates to the caller.
  override operator fun invoke(downloadId: String, trackId: String, state: DownloadState, error: DownloadError?) = this.function.invoke(downloadId, trackId, state, error)
}
