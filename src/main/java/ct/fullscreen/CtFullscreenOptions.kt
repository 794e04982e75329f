/*
 * Holds the settings JS passes when entering fullscreen; any field left out keeps its default.
 */
package ct.fullscreen

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Options of enterFullscreen. */
class CtFullscreenOptions : Record {
  /**
   * With autoRotate true, toActivityOrientation turns these defaults into
   * SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so the sensor may flip between both landscape sides.
   */
  @Field val orientation: CtFullscreenOrientation = CtFullscreenOrientation.LANDSCAPE
  @Field val autoRotate: Boolean = true
  @Field val keepAwake: Boolean = true
  @Field val hideSystemBars: Boolean = true
}
