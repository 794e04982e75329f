/*
 * Holds player configuration; every field is nullable, so native code can leave any option unset.
 * Native code builds instances through the private static fromCpp, which it looks up by name and
 * calls with positional arguments.
 */
package com.jalderix.nitro.nitroplayer

data class PlayerConfig(
  val androidAutoEnabled: Boolean?,
  val carPlayEnabled: Boolean?,
  val showInNotification: Boolean?,
  val remoteSkipForwardInterval: Double?,
  val remoteSkipBackwardInterval: Double?,
  val preferRemoteSkipIntervals: Boolean?,
  val lookaheadCount: Double?,
  val androidNotificationIcon: String?,
  val androidAudioFocus: AndroidAudioFocusMode?
) {
  companion object {
    // Called from C++ via JNI.
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      androidAutoEnabled: Boolean?,
      carPlayEnabled: Boolean?,
      showInNotification: Boolean?,
      remoteSkipForwardInterval: Double?,
      remoteSkipBackwardInterval: Double?,
      preferRemoteSkipIntervals: Boolean?,
      lookaheadCount: Double?,
      androidNotificationIcon: String?,
      androidAudioFocus: AndroidAudioFocusMode?
    ): PlayerConfig {
      // Arguments go in by position, so the order here, the constructor's order and the native
      // call's order must stay identical; swapping two fields of the same type would still compile
      // but would put each value in the wrong field.
      return PlayerConfig(
        androidAutoEnabled,
        carPlayEnabled,
        showInNotification,
        remoteSkipForwardInterval,
        remoteSkipBackwardInterval,
        preferRemoteSkipIntervals,
        lookaheadCount,
        androidNotificationIcon,
        androidAudioFocus
      )
    }
  }
}
