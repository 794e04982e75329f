package ct.fullscreen

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** Options of exitFullscreen; without an orientation the one saved on enter comes back. */
class CtFullscreenExitOptions : Record {
  @Field val orientation: CtFullscreenOrientation? = null
  @Field val autoRotate: Boolean = true
}
