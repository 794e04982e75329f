package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * How the player treats Android's audio focus (`PlayerConfig.androidAudioFocus`)
 * - AUTO: request focus when playing; pause or duck when another app takes it
 * - NONE: play without requesting focus
 */
@Keep
@DoNotStrip
enum class AndroidAudioFocusMode(val value: Int) {
  AUTO(0),
  NONE(1);

  companion object
}
