/*
 * Exposes fullscreen control to JavaScript through an Expo module. Entering fullscreen takes a
 * snapshot of the activity's orientation, system UI state and keep-screen-on flag. It then applies
 * the requested orientation, wake lock and hidden bars. Exiting, or the activity or module being
 * destroyed, restores that snapshot and clears it, so a non-null savedState is what marks
 * fullscreen as active. The entry options are kept so the bars and wake lock can be reapplied when
 * the activity returns to the foreground, and all window changes go through runOnUiThread.
 */
package unnamed

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import ct.fullscreen.CtFullscreenExitOptions
import ct.fullscreen.CtFullscreenOptions
import ct.fullscreen.CtFullscreenOrientation
import expo.modules.kotlin.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FullscreenModule : Module() {
  /**
   * Snapshot taken on the first entry; it stays non-null from applyFullscreen until restoreState
   * clears it, and isFullscreenActive and the foreground hook both read it.
   */
  private var savedState: SavedWindowState? = null
  /**
   * Last options passed to enterFullscreen, used for reapplying on foreground and cleared together
   * with savedState.
   */
  private var options: CtFullscreenOptions? = null

  override fun definition() = ModuleDefinition {
    Name("CtFullscreen")

    AsyncFunction("enterFullscreen") { opts: CtFullscreenOptions ->
      val activity = appContext.reactContext?.currentActivity ?: throw NoActivityException()
      activity.runOnUiThread { applyFullscreen(activity, opts) }
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("exitFullscreen") { opts: CtFullscreenExitOptions ->
      val activity = appContext.reactContext?.currentActivity ?: throw NoActivityException()
      // An orientation in the exit options overrides the saved one; autoRotate matters only when
      // an orientation is given.
      activity.runOnUiThread { restoreState(activity, opts.orientation, opts.autoRotate) }
    }.runOnQueue(Queues.MAIN)

    Function("isFullscreenActive") {
      // Synchronous check that is true only while a snapshot exists and an activity is attached.
      appContext.reactContext?.currentActivity != null && savedState != null
    }

    AsyncFunction("setSystemBarsHidden") { hidden: Boolean ->
      val activity = appContext.reactContext?.currentActivity ?: throw NoActivityException()
      activity.runOnUiThread {
        // Takes no snapshot, so bars hidden here outside fullscreen stay hidden after
        // exitFullscreen, because restoreState returns early without a snapshot.
        if (hidden) hideSystemBars(activity) else showSystemBars(activity)
      }
    }.runOnQueue(Queues.MAIN)

    OnActivityEntersForeground {
      // Reapplies bar hiding and the keep-screen-on flag from the stored options, and leaves
      // orientation as it is.
      val activity = appContext.reactContext?.currentActivity ?: return@OnActivityEntersForeground
      val opts = options ?: return@OnActivityEntersForeground
      // Re-apply only if the module itself is in fullscreen mode.
      if (savedState == null) return@OnActivityEntersForeground

      activity.runOnUiThread { 
        if (opts.hideSystemBars) hideSystemBars(activity)
        if (opts.keepAwake) {
          activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
      }
    }

    OnActivityDestroys {
      val activity = appContext.reactContext?.currentActivity ?: return@OnActivityDestroys
      // A null orientation makes restoreState fall back to the saved orientation, so autoRotate
      // has no effect here.
      restoreState(activity, null, true)
    }

    OnDestroy {
      val activity = appContext.reactContext?.currentActivity ?: return@OnDestroy
      restoreState(activity, null, true)
    }
  }

  private fun applyFullscreen(activity: Activity, opts: CtFullscreenOptions) {
    val window = activity.window
    val decorView = window.decorView

    // The snapshot is taken only on first entry: a second enterFullscreen keeps the original
    // state, so exit returns to the window as it was before any fullscreen.
    if (savedState == null) {
      savedState = SavedWindowState(
        orientation = activity.requestedOrientation,
        systemUiVisibility = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) decorView.systemUiVisibility else null,
        systemBarsBehavior = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) window.insetsController?.systemBarsBehavior else null,
        keepScreenOnWasSet = (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
      )
    }

    this.options = opts

    // Orientation is always set, but keepAwake and hideSystemBars only add state, so entering
    // again with false does not undo an earlier true.
    activity.requestedOrientation = opts.orientation.toActivityOrientation(opts.autoRotate)

    if (opts.keepAwake) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    if (opts.hideSystemBars) {
      hideSystemBars(activity)
    }
  }

  private fun restoreState(activity: Activity, newOrientation: CtFullscreenOrientation?, autoRotate: Boolean) {
    val state = savedState
    // Not in fullscreen: apply only an explicit orientation and leave flags and bars untouched.
    if (state == null) {
      newOrientation?.let { activity.requestedOrientation = it.toActivityOrientation(autoRotate) }
      return
    }

    val window = activity.window
    activity.requestedOrientation = newOrientation?.toActivityOrientation(autoRotate) ?: state.orientation

    // Puts the flag back to its pre-fullscreen value, so a wake lock that existed before entry
    // survives exit.
    if (state.keepScreenOnWasSet) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Showing bars first resets behavior to default on API 30+ and clears the immersive bits below
    // it; the saved values then overwrite those.
    showSystemBars(activity)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      state.systemBarsBehavior?.let { window.insetsController?.systemBarsBehavior = it }
    } else {
      state.systemUiVisibility?.let { window.decorView.systemUiVisibility = it }
    }

    savedState = null
    options = null
  }

  private fun hideSystemBars(activity: Activity) {
    val window = activity.window
    val decorView = window.decorView

    // On API 30+ the insets controller hides both bar types and lets a swipe show them briefly;
    // nothing happens if the controller is null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      window.insetsController?.let { controller ->
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
      }
    } else {
      // OR-ing keeps any unrelated visibility bits already set.
      @Suppress("DEPRECATION")
      decorView.systemUiVisibility = decorView.systemUiVisibility or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LOW_PROFILE or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
  }

  private fun showSystemBars(activity: Activity) {
    val window = activity.window
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      window.insetsController?.let { controller ->
        controller.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
      }
    } else {
      // Clears exactly the mask that hideSystemBars sets and leaves all other visibility bits as
      // they were.
      @Suppress("DEPRECATION")
      window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and
        (
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          ).inv()
    }
  }

  /**
   * Below API 30 only systemUiVisibility is captured; at 30+ only systemBarsBehavior is captured,
   * and it is null if the window had no insets controller.
   */
  private data class SavedWindowState(
    val orientation: Int,
    val systemUiVisibility: Int?,
    val systemBarsBehavior: Int?,
    val keepScreenOnWasSet: Boolean
  )
}
