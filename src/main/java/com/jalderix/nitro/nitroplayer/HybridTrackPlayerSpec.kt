/*
 * Declares the Kotlin side of a TrackPlayer object that native C++ code drives over JNI. A
 * subclass supplies the repeat mode, the Android Auto query, the Promise-returning playback and
 * queue commands, and the methods that register listeners. Each instance is paired with a CxxPart,
 * and its external initHybrid returns the HybridData that ties this object to its native
 * counterpart. Native code registers listeners through the private _cxx entry points, which hand
 * their wrappers to the abstract on... methods. @DoNotStrip and @Keep stop shrinking from removing
 * or renaming members that native code finds by name.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * HybridObject for TrackPlayer.
 *
 * Implement this abstract class to create Kotlin-based instances of this HybridObject.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction")
abstract class HybridTrackPlayerSpec: HybridObject() {
  companion object {
    /**
     * Log tag that subclasses can reach through the companion object.
     */
    protected const val TAG = "HybridTrackPlayerSpec"
  }

  @DoNotStrip
  @Keep
  override fun createCxxPart(): HybridTrackPlayerSpec.CxxPart {
    // Each call builds a new CxxPart bound to this instance; the narrowed return type lets callers
    // use this spec's CxxPart without a cast.
    return CxxPart(this)
  }

  @DoNotStrip
  @Keep
  open class CxxPart(javaPart: HybridTrackPlayerSpec): HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }

  // Properties
  @get:DoNotStrip
  @get:Keep
  abstract val repeatMode: RepeatMode

  /**
   * Unlike the commands below, this answers synchronously with a plain Boolean instead of a
   * Promise.
   */
  @DoNotStrip
  @Keep
  abstract fun isAndroidAutoConnected(): Boolean

  // Methods
  @DoNotStrip
  @Keep
  abstract fun playSong(songId: String, fromPlaylist: String?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun skipToNext(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun skipToPrevious(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun skipToIndex(index: Double): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun updateTracks(tracks: Array<TrackItem>): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun playNext(trackId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun addToUpNext(trackId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getCurrentTrackIndex(): Promise<Double>
  @DoNotStrip
  @Keep
  abstract fun getActualQueue(): Promise<Array<TrackItem>>
  @DoNotStrip
  @Keep
  abstract fun getNextTracks(count: Double): Promise<Array<TrackItem>>
  @DoNotStrip
  @Keep
  abstract fun getUpNextQueue(): Promise<Array<TrackItem>>
  @DoNotStrip
  @Keep
  abstract fun getPlayNextQueue(): Promise<Array<TrackItem>>
  @DoNotStrip
  @Keep
  abstract fun removeFromUpNext(trackId: String): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun removeFromPlayNext(trackId: String): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun clearUpNext(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun clearPlayNext(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun play(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun pause(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun seek(position: Double): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun setVolume(volume: Double): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun setPlaybackSpeed(speed: Double): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getPlaybackSpeed(): Promise<Double>
  @DoNotStrip
  @Keep
  abstract fun setRepeatMode(mode: RepeatMode): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getState(): Promise<PlayerState>
  @DoNotStrip
  @Keep
  abstract fun getTracksNeedingUrls(): Promise<Array<TrackItem>>

  @DoNotStrip
  @Keep
  abstract fun getTracksById(trackIds: Array<String>): Promise<Array<TrackItem>>

  @DoNotStrip
  @Keep
  abstract fun reorderTemporaryTrack(trackId: String, newIndex: Double): Promise<Boolean>

  @DoNotStrip
  @Keep
  abstract fun appStartedWithNotification(callback: (trackItem: TrackItem) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun configure(config: PlayerConfig): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun onChangeTrack(callback: (trackItem: TrackItem, reason: Reason?) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onPlaybackStateChange(callback: (state: TrackPlayerState, reason: Reason?) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onSeek(callback: (position: Double, totalDuration: Double) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onPlaybackProgressChange(callback: (position: Double, totalDuration: Double, isManuallySeeked: Boolean?) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onTracksNeedUpdate(callback: (tracks: Array<TrackItem>, pointerPosition: Double) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onTemporaryQueueChange(callback: (upNext: Array<TrackItem>, playNext: Array<TrackItem>) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onAndroidAutoConnectionChange(callback: (connected: Boolean) -> Unit)

  @DoNotStrip
  @Keep
  abstract fun onTimedMetadata(callback: (metadata: TimedMetadata) -> Unit)

  // Entry points called from C++ with native callback wrappers
  @DoNotStrip
  @Keep
  private fun appStartedWithNotification_cxx(callback: Func_void_TrackItem) {
    // Nothing in Kotlin calls this private method; native code finds it by name, and the wrapper
    // passes straight into the abstract registration, so it has to satisfy the Kotlin function
    // type.
    this.appStartedWithNotification(callback)
  }

  @DoNotStrip
  @Keep
  private fun onAndroidAutoConnectionChange_cxx(callback: Func_void_bool) {
    this.onAndroidAutoConnectionChange(callback)
  }

  @DoNotStrip
  @Keep
  private fun onChangeTrack_cxx(callback: Func_void_TrackItem_std__optional_Reason_) {
    this.onChangeTrack(callback)
  }

  @DoNotStrip
  @Keep
  private fun onPlaybackProgressChange_cxx(callback: Func_void_double_double_std__optional_bool_) {
    this.onPlaybackProgressChange(callback)
  }

  @DoNotStrip
  @Keep
  private fun onPlaybackStateChange_cxx(callback: Func_void_TrackPlayerState_std__optional_Reason_) {
    this.onPlaybackStateChange(callback)
  }

  @DoNotStrip
  @Keep
  private fun onSeek_cxx(callback: Func_void_double_double) {
    this.onSeek(callback)
  }

  @DoNotStrip
  @Keep
  private fun onTemporaryQueueChange_cxx(callback: Func_void_std__vector_TrackItem__std__vector_TrackItem_) {
    this.onTemporaryQueueChange(callback)
  }

  @DoNotStrip
  @Keep
  private fun onTimedMetadata_cxx(callback: Func_void_TimedMetadata) {
    this.onTimedMetadata(callback)
  }

  @DoNotStrip
  @Keep
  private fun onTracksNeedUpdate_cxx(callback: Func_void_std__vector_TrackItem__double) {
    // The same forwarding applies here: the wrapper, which carries a track list and a pointer
    // position, becomes the listener registered with onTracksNeedUpdate.
    this.onTracksNeedUpdate(callback)
  }

  override fun toString(): String {
    // Always returns this fixed label and shows none of the player's state.
    return "[HybridObject TrackPlayer]"
  }
}
