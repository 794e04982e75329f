package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A playlist with the tracks of it that are stored; isComplete when all of them are.
 */
@Keep
@DoNotStrip
data class DownloadedPlaylist(
  val playlistId: String,
  val originalPlaylist: Playlist,
  val downloadedTracks: Array<DownloadedTrack>,
  val totalSize: Double,
  val downloadedAt: Double,
  val isComplete: Boolean
)
