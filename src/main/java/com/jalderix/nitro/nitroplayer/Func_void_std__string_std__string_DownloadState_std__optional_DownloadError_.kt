/*
 * Declares a callback that receives a download id, a track id, a DownloadState and a DownloadError
 * that may be null.
 */
package com.jalderix.nitro.nitroplayer

import kotlin.Function4 as DownloadStateChangeCallback

@Suppress("KotlinJniMissingFunction")
interface Func_void_std__string_std__string_DownloadState_std__optional_DownloadError_: DownloadStateChangeCallback<String, String, DownloadState, DownloadError?, Unit> {
  override operator fun invoke(downloadId: String, trackId: String, state: DownloadState, error: DownloadError?)
}
