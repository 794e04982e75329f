package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A track stored on the device: the track as given, and its file.
 */
@Keep
@DoNotStrip
data class DownloadedTrack(
  val trackId: String,
  val originalTrack: TrackItem,
  val localPath: String,
  val fileSize: Double,
  val downloadedAt: Double,
  val storageLocation: StorageLocation
)
