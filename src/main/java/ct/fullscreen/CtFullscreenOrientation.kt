package ct.fullscreen

import android.content.pm.ActivityInfo
import expo.modules.kotlin.types.Enumerable

/** The orientation JS asks for while fullscreen; with autoRotate the sensor may turn it within that orientation. */
enum class CtFullscreenOrientation(val value: String) : Enumerable {
  PORTRAIT("portrait"),
  LANDSCAPE("landscape"),
  AUTO("auto");

  fun toActivityOrientation(autoRotate: Boolean): Int = when (this) {
    PORTRAIT -> if (autoRotate) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    LANDSCAPE -> if (autoRotate) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    AUTO -> if (autoRotate) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
  }
}
