package com.jalderix.nitro.nitroplayer.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log

import com.jalderix.nitro.nitroplayer.Reason
import com.jalderix.nitro.nitroplayer.TrackPlayerState

import androidx.media3.common.PlaybackException as PlaybackError

/**
 * Past this many errors in a row with no healthy playback between them,
 * stop skipping to the next item.
 */
const val MAX_CONSECUTIVE_SOURCE_ERRORS = 3

/**
 * Waits until the default network is validated, then retries once.
 *
 * With `afterLoss = true` the callback is armed now but will not fire its
 * retry until the current network has dropped once.
 */
internal fun TrackPlayerCore.awaitNetworkThenRetry(afterLoss: Boolean = false) {
    // Nothing is returned or cancelled here, so a second caller relies on the retry already armed,
    // including its `afterLoss` setting.
    if (networkRetryCallback != null) {
        // A wait is already pending — one shot.
        return
    }
    val callback =
        object : ConnectivityManager.NetworkCallback() {
            // Last network handle delivered since arming. A different handle
            // counts as the previous network having dropped.
            private var seen: Network? = null

            // Already counts as lost for immediate arms; when armed with
            // `afterLoss`, stays false until the network visibly drops.
            private var lost = !afterLoss

            // With `afterLoss`, the first delivery only records the handle. A retry needs a handle
            // change, an unvalidated report or `onLost` first.
            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) {
                val last = seen
                // A different handle means the default network was replaced, which counts as a
                // loss.
                if (last != null && last != network) {
                    lost = true
                }
                seen = network
                // Marking lost here lets even an `afterLoss` wait retry once validation returns.
                if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    // An unvalidated network also counts as a drop.
                    lost = true
                    return
                }
                // `lost` is never reset, so later capability changes can enqueue again.
                // `retryAfterNetwork` ignores every call after the first.
                if (lost) {
                    // Enqueued on the core's work queue rather than run inline
                    // on the callback thread.
                    enqueue { retryAfterNetwork(this@awaitNetworkThenRetry, this) }
                }
            }

            // This only marks the loss. The retry waits for the next validated capabilities
            // report.
            override fun onLost(network: Network) {
                lost = true
            }
        }
    // Stored before registering so the identity check in `retryAfterNetwork` already matches when
    // the first callback arrives.
    networkRetryCallback = callback
    connectivity().registerDefaultNetworkCallback(callback)
}

private fun TrackPlayerCore.connectivity(): ConnectivityManager =
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * Handle player error events
 */
internal fun TrackPlayerCore.handlePlayerError(error: PlaybackError) {
    // Log player error details (debug mode only)
    if (NitroPlayerLogger.isEnabled()) {
        // These names only feed the debug log. Codes not listed fall back to a label chosen by
        // range.
        val errorCodeName =
            when (error.errorCode) {
                1000 -> "ERROR_CODE_UNSPECIFIED"
                1001 -> "ERROR_CODE_REMOTE_ERROR"
                1002 -> "ERROR_CODE_BEHIND_LIVE_WINDOW"
                1003 -> "ERROR_CODE_TIMEOUT"
                1004 -> "ERROR_CODE_FAILED_RUNTIME_CHECK"
                2000 -> "ERROR_CODE_IO_UNSPECIFIED"
                2001 -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
                2002 -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
                2003 -> "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"
                2004 -> "ERROR_CODE_IO_BAD_HTTP_STATUS"
                2005 -> "ERROR_CODE_IO_FILE_NOT_FOUND"
                2006 -> "ERROR_CODE_IO_NO_PERMISSION"
                2007 -> "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"
                2008 -> "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"
                3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
                3002 -> "ERROR_CODE_PARSING_MANIFEST_MALFORMED"
                3003 -> "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"
                3004 -> "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"
                4001 -> "ERROR_CODE_DECODER_INIT_FAILED"
                4002 -> "ERROR_CODE_DECODER_QUERY_FAILED"
                4003 -> "ERROR_CODE_DECODING_FAILED"
                4004 -> "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"
                4005 -> "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"
                4006 -> "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"
                5001 -> "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"
                5002 -> "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"
                5003 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"
                5004 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"
                6000 -> "ERROR_CODE_DRM_UNSPECIFIED"
                6001 -> "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"
                6002 -> "ERROR_CODE_DRM_PROVISIONING_FAILED"
                6003 -> "ERROR_CODE_DRM_CONTENT_ERROR"
                6004 -> "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"
                6005 -> "ERROR_CODE_DRM_DISALLOWED_OPERATION"
                6006 -> "ERROR_CODE_DRM_SYSTEM_ERROR"
                6007 -> "ERROR_CODE_DRM_DEVICE_REVOKED"
                6008 -> "ERROR_CODE_DRM_LICENSE_EXPIRED"
                7000 -> "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"
                7001 -> "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"
                -100 -> "ERROR_CODE_DISCONNECTED"
                -102 -> "ERROR_CODE_AUTHENTICATION_EXPIRED"
                -103 -> "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"
                -104 -> "ERROR_CODE_CONCURRENT_STREAM_LIMIT"
                -105 -> "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"
                -106 -> "ERROR_CODE_NOT_AVAILABLE_IN_REGION"
                -107 -> "ERROR_CODE_SKIP_LIMIT_REACHED"
                -108 -> "ERROR_CODE_SETUP_REQUIRED"
                -2 -> "ERROR_CODE_INVALID_STATE"
                -3 -> "ERROR_CODE_BAD_VALUE"
                -4 -> "ERROR_CODE_PERMISSION_DENIED"
                -110 -> "ERROR_CODE_CONTENT_ALREADY_PLAYING"
                -109 -> "ERROR_CODE_END_OF_PLAYLIST"
                -6 -> "ERROR_CODE_NOT_SUPPORTED"
                else ->
                    if (error.errorCode >= 1000000) "custom error code" else "invalid error code"
            }
        Log.d(
            "TrackPlayer",
            "Player error: $errorCodeName - ${error.message}",
        )
    }

    // Check if the current track has an empty url
    val currentTrack = getCurrentTrack()
    // An empty url counts as unresolved rather than as a failed source. Returning here skips the
    // error state and the skip counter.
    if (currentTrack?.url != null && currentTrack.url.isEmpty()) {
        // Resolve urls for the current and upcoming tracks, rebuilding the queue after prepare.
        checkUpcomingTracksForUrls(lookaheadCount, rebuildAfterPrepare = true)
        return
    }

    // Notify state listeners about error
    notifyPlaybackStateChange(TrackPlayerState.STOPPED, Reason.ERROR)

    // Connectivity error without a validated network: wait for the network and retry.
    if (isConnectivityError(error) && !isNetworkValidated()) {
        // This returns before the counter is incremented, so waiting for the network never counts
        // toward the skip limit.
        awaitNetworkThenRetry()
        return
    }

    // Skip to the next item unless too many errors happened in a row.
    consecutiveSourceErrors++
    if (consecutiveSourceErrors < MAX_CONSECUTIVE_SOURCE_ERRORS) {
        // With a limit of 3, the first and second errors in a row skip ahead. The third leaves the
        // player stopped until `onPlaybackHealthy` resets the count.
        if (!exo.hasNextMediaItem()) {
            // Rebuilding may add items, so the check is repeated below.
            rebuildQueueFromCurrentPosition()
        }
        if (exo.hasNextMediaItem()) {
            exo.seekToNext()
            // Explicitly prepare after seek since playWhenReady might be true but it's not playing yet
            exo.prepare()
        }
    }
}

/** Network connection failed or timed out. */
private fun isConnectivityError(error: PlaybackError): Boolean =
    error.errorCode == 2001 ||
        error.errorCode == 2002

/**
 * Whether the active network has been validated by the system.
 */
internal fun TrackPlayerCore.isNetworkValidated(): Boolean {
    val connectivity = connectivity()
    // No active network, or no capabilities for it, counts as not validated.
    val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

/** A track played through cleanly — reset cascading-error tracking. */
internal fun TrackPlayerCore.onPlaybackHealthy() {
    consecutiveSourceErrors = 0
}

/**
 * Runs once the awaited network is validated. Disarms first (one shot),
 * unregisters, resolves upcoming urls and re-prepares a player left idle
 * with an error.
 */
private fun retryAfterNetwork(
    core: TrackPlayerCore,
    callback: ConnectivityManager.NetworkCallback,
) {
    // Only the currently armed callback proceeds. Duplicate enqueued retries and stale callbacks
    // stop here.
    if (core.networkRetryCallback !== callback) return
    // Cleared before unregistering so a later error can arm a fresh wait.
    core.networkRetryCallback = null
    try {
        core.connectivity().unregisterNetworkCallback(callback)
    } catch (_: IllegalArgumentException) {
        // Already unregistered. Harmless.
    }
    // Urls are resolved before the re-prepare so an empty url does not fail again straight away.
    core.checkUpcomingTracksForUrls(core.lookaheadCount, rebuildAfterPrepare = true)
    // 1 is the idle playback state; an errored player stays idle until prepared again.
    if (core.exo.getPlaybackState() == 1 && core.exo.player.playerError != null) {
        core.exo.prepare()
    }
}
