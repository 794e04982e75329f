/*
 * Turns Media3 player callbacks into state updates and notifications on the shared
 * TrackPlayerCore, and keeps no state of its own. Most of the work happens on media item
 * transitions. The finished track is popped from the temporary queues, the item tracker and
 * temporary type are refreshed, the track index is resynced, repeat mode is reapplied, the loaded
 * buffer is topped up, and listeners are told. Play, state, seek and metadata callbacks forward to
 * the core's emitters, and audio session changes initialize the equalizer.
 */
package com.jalderix.nitro.nitroplayer.core

import com.jalderix.nitro.nitroplayer.Reason
import com.jalderix.nitro.nitroplayer.RepeatMode
import com.jalderix.nitro.nitroplayer.TimedMetadata
import com.jalderix.nitro.nitroplayer.equalizer.EqualizerCore
import com.jalderix.nitro.nitroplayer.media.NitroPlayerMediaBrowserService

import androidx.media3.common.Player.Commands as AvailableCommands
import androidx.media3.common.text.CueGroup
import androidx.media3.common.Player.Events
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MediaMetadata.Builder as MediaMetadataBuilder
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Player.Listener as PlayerListener
import androidx.media3.common.Player.PositionInfo
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks

// ============================================================================
// Player.Listener Implementation
// ============================================================================

internal class TrackPlayerEventListener(
  private val core: TrackPlayerCore
) : PlayerListener {

  // MARK: - Media Item Transitions (ExoPlayer Auto-Advance)

  override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
    // Media3 transition reasons are 0 for repeat, 1 for auto-advance, 2 for seek and 3 for
    // playlist change.
    val transitionWasAuto = reason == 1
    val transitionWasSeek = reason == 2

    // Transitions with reason 0 leave the queue state untouched
    if (reason == 0) return

    core.getExo().holdLazyCurrent()

    // Pop the finished track from the temporary queues using the PREVIOUS mediaItem.
    // core.previousMediaItem still holds the track that just finished, so its mediaId
    // is read before the tracker is overwritten below.
    if ((transitionWasAuto || transitionWasSeek) && core.previousMediaItem != null) {
      val prevMediaId = core.previousMediaItem?.mediaId
      if (prevMediaId != null) {
        val prevId = core.extractTrackId(prevMediaId)
        // The play-next stack is searched before the up-next queue, and only the first entry with
        // a matching id is removed, so a duplicated id stays queued once more.
        val stackIndex = core.playNextStack.indexOfFirst { it.id == prevId }
        if (stackIndex >= 0) {
          core.playNextStack.removeAt(stackIndex)
        } else {
          val queueIndex = core.upNextQueue.indexOfFirst { it.id == prevId }
          if (queueIndex >= 0) {
            core.upNextQueue.removeAt(queueIndex)
          }
        }
      }
    }

    // Update tracker AFTER using it for deque removal
    core.previousMediaItem = mediaItem

    // Update currentTemporaryType
    core.currentTemporaryType = core.determineCurrentTemporaryType()

    // Captured before the index sync so a wrap from the last track to the first can be detected
    // below.
    val previousTrackIndex = core.currentTrackIndex

    // Sync currentTrackIndex from ExoPlayer - skip if in temporary context
    if (core.currentTemporaryType == TrackPlayerCore.TemporaryType.NONE && mediaItem != null) {
      val trackId = core.extractTrackId(mediaItem.mediaId)
      // The hint points one past the current index after an advance or seek, e.g. current 2 gives
      // hint 3, so a repeated track id can resolve to the following entry; a negative or unchanged
      // result leaves the index alone.
      val expectedIndex = if (transitionWasAuto || transitionWasSeek) {
        core.currentTrackIndex + 1
      } else {
        core.currentTrackIndex
      }
      val newCurrentTrackIndex = core.currentTrackIndexOf(trackId, expectedIndex)
      if (newCurrentTrackIndex >= 0 && newCurrentTrackIndex != core.currentTrackIndex) {
        core.currentTrackIndex = newCurrentTrackIndex
      }
    }

    // Apply the effective repeat mode to the backend
    core.applyBackendRepeatMode()

    // Playlist repeat wrapped from the last track back to the first one
    val repeatedPlaylistWrap =
      core.currentRepeatMode == RepeatMode.PLAYLIST &&
      core.currentTrackIndex == 0 &&
      previousTrackIndex == core.currentTracks.size - 1

    // Rebuild queue buffer when near the end of the loaded items
    if (mediaItem != null) {
      // Counts items loaded after the current one, e.g. 10 items at index 7 leave 2, which is
      // under 4 and triggers a rebuild.
      val mediaItemsRemaining = core.getExo().getMediaItemCount() - core.getExo().getCurrentMediaItemIndex() - 1
      if (mediaItemsRemaining < 4) {
        core.rebuildQueueFromCurrentPosition()
      }
    }

    // Get the track and notify
    val track = core.getCurrentTrack() ?: return

    // For example, in playlist repeat with 5 tracks, moving from index 4 to 0 is reported as
    // REPEAT rather than END; reason 0 never gets here because of the early return.
    val changeReason = when (reason) {
      1 -> {
        if (repeatedPlaylistWrap) Reason.REPEAT else Reason.END
      }
      2 -> Reason.USER_ACTION
      3 -> Reason.USER_ACTION
      else -> null
    }

    core.notifyTrackChange(track, changeReason)

    // Update MediaSession metadata + queue after the current ExoPlayer item changes.
    core.mediaSessionManager?.onTrackChanged(track)

    // Runs after the track notification so lookahead work starts from the freshly synced position.
    core.checkUpcomingTracksForUrls(core.lookaheadCount)
    core.notifyTemporaryQueueChange()
  }

  // MARK: - Player State Changes

  override fun onPlayerError(error: PlaybackException) {
    core.handlePlayerError(error)
  }

  /**
   * Progress ticks start only when playback begins, while a state change is emitted on both edges.
   */
  override fun onIsPlayingChanged(isPlaying: Boolean) {
    if (isPlaying) {
      core.startProgressTicks()
      core.onPlaybackHealthy()
    }
    core.emitStateChange()
  }

  override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    // Reason 1 is a user request, so only those changes are tagged as user actions.
    val causedByUser = reason == 1

    core.updateJsKeepAlive()
    core.emitStateChange(if (causedByUser) Reason.USER_ACTION else null)
  }

  /**
   * State 4 is STATE_ENDED; under playlist repeat the temporary queues are dropped and playback
   * restarts at index 0, returning early so no plain state change is emitted.
   */
  override fun onPlaybackStateChanged(playbackState: Int) {
    // State 4: playback ended
    if (playbackState == 4 && core.currentRepeatMode == RepeatMode.PLAYLIST) {
      core.playNextStack.clear()
      core.upNextQueue.clear()
      core.currentTemporaryType = TrackPlayerCore.TemporaryType.NONE
      core.rebuildQueueAndPlayFromIndex(0)
      core.currentTracks.getOrNull(0)?.let { track ->
        core.notifyTrackChange(track, Reason.REPEAT)
      }
      return
    }

    core.emitStateChange()
  }

  // MARK: - Metadata

  override fun onMetadata(metadata: Metadata) {
    val builder = MediaMetadataBuilder()
    var icyString: String? = null

    // Every entry fills the same builder, and for text frames the last non-empty value wins as the
    // raw stream string.
    for (entry in (0 until metadata.length()).map { metadata.get(it) }) {
      entry.populateMediaMetadata(builder)

      if (entry is TextInformationFrame) {
        val value = entry.value
        if (value != null && value.isNotEmpty()) {
          icyString = value
        }
      }
    }

    val mediaMetadata = builder.build()
    val title: String? = mediaMetadata.title?.toString()
    var artist: String? = mediaMetadata.artist?.toString()
    var finalTitle: String? = title

    // Streams often send "Artist - Title" as a single title
    if (finalTitle != null && artist == null) {
      // For "Artist - Song" the separator sits at 6 and 9 is under 13, giving artist "Artist" and
      // title "Song"; a leading or trailing separator leaves the title as it was.
      val separatorIndex = finalTitle.indexOf(" - ")
      if (separatorIndex > 0 && separatorIndex + 3 < finalTitle.length) {
        artist = finalTitle.substring(0, separatorIndex)
        finalTitle = finalTitle.substring(separatorIndex + 3)
      }
    }

    val album: String? = mediaMetadata.albumTitle?.toString()
    val imageUrl: String? = mediaMetadata.artworkUri?.toString()

    // A notification is sent only when at least one field was found.
    if (artist != null || finalTitle != null || album != null || icyString != null || imageUrl != null) {
      val timedMetadata = TimedMetadata(finalTitle, artist, album, icyString, imageUrl)
      core.notifyTimedMetadata(timedMetadata)
    }
  }

  // MARK: - Positions

  override fun onPositionDiscontinuity(
    oldPosition: PositionInfo,
    newPosition: PositionInfo,
    reason: Int
  ) {
    // Reason 1: seek
    if (reason == 1) {
      // Reason 1 is a seek; positions in milliseconds become seconds, e.g. 90500 gives 90.5, and a
      // non-positive duration is reported as 0.0.
      core.setManuallySeeked(true)
      val seconds = core.getExo().getCurrentPosition() / 1000.0
      val totalDuration = if (core.getExo().getDuration() > 0) core.getExo().getDuration() / 1000.0 else 0.0
      core.notifySeek(seconds, totalDuration)
    }
  }

  // MARK: - Audio

  override fun onAudioSessionIdChanged(audioSessionId: Int) {
    // Session id 0 means no session is set, so the equalizer is skipped; any exception from
    // initialization is dropped and does not reach the player.
    if (audioSessionId != 0) {
      try {
        EqualizerCore.getInstance(core.context).initialize(audioSessionId)
      } catch (_: Exception) {
        // Silently ignore
      }
    }
  }

  // MARK: - Timeline

  override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    // Reason 0 is a playlist change; the safe call does nothing when no browser service instance
    // exists.
    if (reason == 0) {
      NitroPlayerMediaBrowserService.instance?.onPlaylistsUpdated()
    }
  }

  // MARK: - Unused callbacks
  override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
  override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
  override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
  @Deprecated("Deprecated in base interface") override fun onLoadingChanged(isLoading: Boolean) {}
  @Deprecated("Deprecated in base interface") override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
  override fun onRepeatModeChanged(repeatMode: Int) {}
  override fun onAvailableCommandsChanged(availableCommands: AvailableCommands) {}
  override fun onEvents(player: Player, events: Events) {}
  override fun onTracksChanged(tracks: Tracks) {}
  /**
   * The three-argument overload above handles seeks, so this legacy form stays empty.
   */
  @Deprecated("Deprecated in base interface") override fun onPositionDiscontinuity(reason: Int) {}
  override fun onCues(cueGroup: CueGroup) {}
}
