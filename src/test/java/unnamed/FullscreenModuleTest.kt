/*
 * Drives the CtFullscreen module through HostCalls by its "Module.method" names, then reads a
 * freshly set up MainActivity's window to check the requested orientation, the keep-screen-on
 * flag, system-bar visibility and the bar behavior. Each test starts its own activity with
 * started(), calls enter, exit or setSystemBarsHidden, and then moves the lifecycle controller
 * through pause/resume or destroy to check that the module reapplies or restores the window.
 * js.value hands back the call's result for direct comparison, while js.call gives an Outcome
 * whose Error code is checked.
 */
package unnamed

import android.content.pm.ActivityInfo
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.telrerio.MainActivity
import com.telrerio.MainApplication
import host.HostCalls
import host.Outcome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FullscreenModuleTest {
  /**
   * The cast only holds if the manifest names MainApplication as the application class.
   */
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  /**
   * Mask of both bar types: barsHidden is true only when neither type is still requested visible.
   */
  private val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()

  /**
   * setup() takes the activity through create, start and resume, so each test gets a resumed
   * activity of its own.
   */
  private fun started() = Robolectric.buildActivity(MainActivity::class.java).setup()
  /**
   * Infix and binds tighter than !=, so this reads (flags and FLAG_KEEP_SCREEN_ON) != 0.
   */
  private val MainActivity.keepsScreenOn get() = window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
  private val MainActivity.barsHidden get() = window.insetsController!!.requestedVisibleTypes and bars == 0

  @Test
  fun enterFullscreenSetsOrientationKeepAwakeAndHidesBars() {
    val activity = started().get()
    // Only orientation is given, yet keep-awake and hidden bars are asserted below, so both
    // default to on; portrait with autoRotate false maps to the fixed PORTRAIT, not a sensor
    // variant.
    js.value("CtFullscreen.enterFullscreen", mapOf("orientation" to "portrait", "autoRotate" to false))
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    assertTrue(activity.keepsScreenOn)
    assertTrue(activity.barsHidden)
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, activity.window.insetsController!!.systemBarsBehavior)
    assertEquals(true, js.value("CtFullscreen.isFullscreenActive"))
  }

  @Test
  fun exitFullscreenRestoresTheSavedStateOnce() {
    val activity = started().get()
    // Preset so the test can see that exit restores the orientation that was in place before
    // fullscreen.
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    js.value("CtFullscreen.enterFullscreen", mapOf("keepAwake" to true, "hideSystemBars" to true))
    // A second enter while already active must not overwrite the saved state, or exit would
    // restore the first enter's values instead of USER.
    js.value("CtFullscreen.enterFullscreen", mapOf("orientation" to "auto"))
    js.value("CtFullscreen.exitFullscreen", emptyMap<String, Any>())
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
    assertFalse(activity.keepsScreenOn)
    assertFalse(activity.barsHidden)
    assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, activity.window.insetsController!!.systemBarsBehavior)
    assertEquals(false, js.value("CtFullscreen.isFullscreenActive"))
    // A second exit only applies the orientation it names.
    js.value("CtFullscreen.exitFullscreen", mapOf("orientation" to "landscape", "autoRotate" to true))
    // Landscape with autoRotate true maps to SENSOR_LANDSCAPE.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
  }

  @Test
  fun setSystemBarsHiddenHidesAndShows() {
    val activity = started().get()
    js.value("CtFullscreen.setSystemBarsHidden", true)
    assertTrue(activity.barsHidden)
    js.value("CtFullscreen.setSystemBarsHidden", false)
    assertFalse(activity.barsHidden)
    // Hiding bars directly does not count as entering fullscreen.
    assertEquals(false, js.value("CtFullscreen.isFullscreenActive"))
  }

  @Test
  fun fullscreenIsReappliedWhenTheActivityComesBack() {
    val controller = started()
    val activity = controller.get()
    js.value("CtFullscreen.enterFullscreen", mapOf("keepAwake" to true))
    // Simulates the system dropping the flag and showing the bars while fullscreen is still
    // active; resume must apply them again.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    activity.window.insetsController!!.show(bars)
    controller.pause().resume()
    assertTrue(activity.keepsScreenOn)
    assertTrue(activity.barsHidden)
  }

  @Test
  fun barsKeptVisibleStayVisibleWhenTheActivityComesBack() {
    val controller = started()
    val activity = controller.get()
    js.value("CtFullscreen.enterFullscreen", mapOf("keepAwake" to true, "hideSystemBars" to false))
    // The hideSystemBars false choice is remembered across resume, so the bars are not hidden
    // again.
    controller.pause().resume()
    assertTrue(activity.keepsScreenOn)
    assertFalse(activity.barsHidden)
  }

  @Test
  fun destroyingTheActivityRestoresTheWindow() {
    val controller = started()
    val activity = controller.get()
    js.value("CtFullscreen.enterFullscreen", mapOf("orientation" to "landscape"))
    controller.pause().stop().destroy()
    // UNSPECIFIED is the orientation the activity had before enter, so destroy restores it.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    assertFalse(activity.keepsScreenOn)
    assertEquals(false, js.value("CtFullscreen.isFullscreenActive"))
  }

  @Test
  fun withoutAnActivityTheModuleRejects() {
    // No activity was started in this test, so the module has no window to act on.
    val outcome = js.call("CtFullscreen.enterFullscreen", listOf(emptyMap<String, Any>()))
    assertEquals("ERR_NO_ACTIVITY", (outcome as Outcome.Error).code)
    // "yes" is rejected with ERR_ARGUMENT_CAST even though there is no activity, so the argument
    // is converted before the activity check.
    assertEquals("ERR_ARGUMENT_CAST", (js.call("CtFullscreen.setSystemBarsHidden", listOf("yes")) as Outcome.Error).code)
  }
}
