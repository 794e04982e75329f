/*
 * Connects JS to the Google Cast framework. configure creates the shared CastContext on the main
 * thread, attaches one state listener and sets the receiver application. Later calls read that
 * context for state, device name and the route selector. Until configure has run the context is
 * null, so reads give not casting, NO_DEVICES_AVAILABLE and a null name, and the picker throws.
 * Each SDK state change is mapped through toCastState and sent, with the current device name, to
 * every registered JS callback.
 */
package com.jalderix.nitro.nitroplayer

import android.os.Handler
import android.os.Looper
import androidx.mediarouter.app.MediaRouteChooserDialog
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.jalderix.nitro.NitroModules
import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.core.ListenerRegistry
import com.google.android.gms.cast.framework.CastState as SdkCastState

/**
 * Google Cast for JS: the receiver application, the device picker, the session's state and its end.
 * Handing playback to the receiver and back is the playback service's cast controller's part.
 */
class HybridCast : HybridCastSpec() {
  /**
   * CastContext.getSharedInstance must be called on the main thread, so the Cast calls that need
   * it are posted here.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  private var castContext: CastContext? = null
  private val stateCallbacks = ListenerRegistry<(CastState, Variant_NullType_String?) -> Unit>()
  /**
   * The device name is read when the change arrives. A CONNECTED event therefore carries the new
   * session's name, and a disconnect carries the null variant.
   */
  private val stateListener = CastStateListener { state ->
    val deviceName = getCastDeviceName()
    stateCallbacks.forEach { it(toCastState(state), deviceName) }
  }

  override fun configure(receiverApplicationId: String): Promise<Unit> {
    val promise = Promise<Unit>()
    mainHandler.post {
      try {
        // The context and its listener are set up only on the first successful call; later calls
        // only change the receiver application id. Any failure, including a missing application
        // context, rejects the promise instead of throwing on the main thread.
        val context = castContext ?: CastContext.getSharedInstance(
          NitroModules.applicationContext ?: throw IllegalStateException("No application context"),
        ).also {
          it.addCastStateListener(stateListener)
          castContext = it
        }
        context.setReceiverApplicationId(receiverApplicationId)
        promise.resolve(Unit)
      } catch (e: Exception) {
        promise.reject(e)
      }
    }
    return promise
  }

  /** The shared cast context holds the state listener until JS disposes of this object, e.g. when it reloads. */
  override fun dispose() {
    mainHandler.post { castContext?.removeCastStateListener(stateListener) }
  }

  override fun isCasting(): Boolean = castContext?.sessionManager?.currentCastSession?.isConnected == true

  override fun getCastState(): CastState = castContext?.let { toCastState(it.castState) } ?: CastState.NO_DEVICES_AVAILABLE

  override fun showCastPicker() {
    // Throws at once when configure has not yet created a context or no activity is showing. The
    // dialog itself is built on the UI thread.
    val selector = castContext?.mergedSelector ?: throw IllegalStateException("Cast is not configured")
    val activity = NitroModules.applicationContext?.currentActivity ?: throw IllegalStateException("No activity to show the cast picker on")
    activity.runOnUiThread { MediaRouteChooserDialog(activity).apply { routeSelector = selector }.show() }
  }

  override fun endCastSession(): Promise<Unit> {
    val promise = Promise<Unit>()
    mainHandler.post {
      // The true argument also stops the receiver application. The promise resolves once the
      // request is made, not when the session has ended. With no context, it resolves without
      // doing anything.
      castContext?.sessionManager?.endCurrentSession(true)
      promise.resolve(Unit)
    }
    return promise
  }

  override fun getCastDeviceName(): Variant_NullType_String =
    castContext?.sessionManager?.currentCastSession?.castDevice?.friendlyName
      ?.let { Variant_NullType_String.create(it) } ?: Variant_NullType_String.create(NullType)

  override fun onCastStateChange(callback: (state: CastState, deviceName: Variant_NullType_String?) -> Unit) {
    stateCallbacks.add(callback)
  }

  /**
   * Any other SDK value, NO_DEVICES_AVAILABLE among them, becomes NO_DEVICES_AVAILABLE.
   */
  private fun toCastState(state: Int) = when (state) {
    SdkCastState.CONNECTED -> CastState.CONNECTED
    SdkCastState.CONNECTING -> CastState.CONNECTING
    SdkCastState.NOT_CONNECTED -> CastState.NOT_CONNECTED
    else -> CastState.NO_DEVICES_AVAILABLE
  }
}
