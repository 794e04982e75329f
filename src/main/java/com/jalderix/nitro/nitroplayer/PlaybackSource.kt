/*
 * Maps each playback source to a fixed Int, which is the value passed across to native code, so
 * existing numbers must not change.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "REDUNDANT_VISIBILITY_MODIFIER",
  "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "USELESS_CAST",
)
enum class PlaybackSource(
  @DoNotStrip
  @Keep
  public val value: Int,
) {
  AUTO(0),
  DOWNLOAD(1),
  NETWORK(2);

  companion object
}
