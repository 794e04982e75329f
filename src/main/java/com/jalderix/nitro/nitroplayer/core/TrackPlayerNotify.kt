package com.jalderix.nitro.nitroplayer.core

import com.jalderix.nitro.nitroplayer.Reason
import com.jalderix.nitro.nitroplayer.TimedMetadata
import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.TrackPlayerState

/*
 * What the track player tells its JS listeners. Each runs on the player's (main) thread.
 */

internal fun TrackPlayerCore.notifyTrackChange(track: TrackItem, reason: Reason?) {
    changeTrackListeners.forEach { it(track, reason) }
}

internal fun TrackPlayerCore.notifyPlaybackStateChange(state: TrackPlayerState, reason: Reason?) {
    recordEmittedState(state, reason)
    playbackStateListeners.forEach { it(state, reason) }
}

internal fun TrackPlayerCore.notifySeek(position: Double, totalDuration: Double) {
    seekListeners.forEach { it(position, totalDuration) }
}

internal fun TrackPlayerCore.notifyPlaybackProgress(position: Double, totalDuration: Double, isManuallySeeked: Boolean?) {
    progressListeners.forEach { it(position, totalDuration, isManuallySeeked) }
}

internal fun TrackPlayerCore.notifyTracksNeedUpdate(tracks: List<TrackItem>, lookahead: Double) {
    val array = tracks.toTypedArray()
    tracksNeedUpdateListeners.forEach { it(array, lookahead) }
}

/** The "play next" queue, then the "up next" queue. */
internal fun TrackPlayerCore.notifyTemporaryQueueChange() {
    val playNext = playNextStack.toTypedArray()
    val upNext = upNextQueue.toTypedArray()
    temporaryQueueListeners.forEach { it(playNext, upNext) }
}

internal fun TrackPlayerCore.notifyTimedMetadata(metadata: TimedMetadata) {
    timedMetadataListeners.forEach { it(metadata) }
}

/** Called by the media browser service when Android Auto connects or leaves. */
internal fun TrackPlayerCore.notifyAndroidAutoConnectionChange(connected: Boolean) {
    isAndroidAutoConnected = connected
    androidAutoConnectionListeners.forEach { it(connected) }
}
