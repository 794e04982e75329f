// Stand-in for the Google Cast SDK's framework (play-services-cast-framework, not served here): CastContext,
// CastState, CastStateListener, SessionManager, SessionManagerListener and CastSession, with the members the
// cast code calls. Selecting a cast route (MediaRouter stand-in) starts a session with its receiver device:
// CONNECTING, then CONNECTED once the receiver runs the configured application; ending it stops the application.
package com.google.android.gms.cast.framework

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CastState {
  const val NO_DEVICES_AVAILABLE = 1
  const val NOT_CONNECTED = 2
  const val CONNECTING = 3
  const val CONNECTED = 4
}

fun interface CastStateListener {
  fun onCastStateChanged(newState: Int)
}

interface SessionManagerListener<T : CastSession> {
  fun onSessionStarting(session: T)
  fun onSessionStarted(session: T, sessionId: String)
  fun onSessionStartFailed(session: T, error: Int)
  fun onSessionEnding(session: T)
  fun onSessionEnded(session: T, error: Int)
  fun onSessionResuming(session: T, sessionId: String)
  fun onSessionResumed(session: T, wasSuspended: Boolean)
  fun onSessionResumeFailed(session: T, error: Int)
  fun onSessionSuspended(session: T, reason: Int)
}

class CastSession internal constructor(internal val route: MediaRouter.RouteInfo, val sessionId: String) {
  var isConnected = false
    internal set
  val isConnecting: Boolean get() = !isConnected && !ended
  internal var ended = false
  val castDevice: CastDevice? = route.receiver?.let { CastDevice(it.deviceId, it.friendlyName) }
  val remoteMediaClient: RemoteMediaClient? get() = if (isConnected) route.receiver?.let { RemoteMediaClient(it) } else null
}

class SessionManager internal constructor(private val castContext: CastContext) {
  var currentCastSession: CastSession? = null
    private set
  private val listeners = CopyOnWriteArrayList<SessionManagerListener<CastSession>>()
  private var sessions = 0

  /**
   * sessionClass is ignored in this stub, and every listener hears every session, whereas the Cast
   * SDK passes a listener only the sessions of the class it names.
   */
  fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
    listeners += listener
  }

  fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
    listeners -= listener
  }

  /** Ends the session; with [stopCasting] the receiver application stops too. */
  fun endCurrentSession(stopCasting: Boolean) {
    val session = currentCastSession ?: return
    listeners.forEach { it.onSessionEnding(session) }
    if (stopCasting) session.route.receiver?.stopApp()
    session.ended = true
    session.isConnected = false
    currentCastSession = null
    listeners.forEach { it.onSessionEnded(session, 0) }
    castContext.router.unselect(MediaRouter.UNSELECT_REASON_STOPPED)
    castContext.stateChanged()
  }

  internal fun start(route: MediaRouter.RouteInfo, appId: String) {
    val session = CastSession(route, "session-${++sessions}")
    currentCastSession = session
    listeners.forEach { it.onSessionStarting(session) }
    castContext.stateChanged()
    // The session connects after a fixed CONNECT_MS delay posted to the main looper, so tests must
    // advance that looper; in the Cast SDK the session connects when the device answers.
    Handler(Looper.getMainLooper()).postDelayed({
      if (session.ended) return@postDelayed
      route.receiver!!.launch(appId)
      session.isConnected = true
      listeners.forEach { it.onSessionStarted(session, session.sessionId) }
      castContext.stateChanged()
    }, CONNECT_MS)
  }

  companion object {
    /** How long the receiver takes to launch the application. */
    const val CONNECT_MS = 100L
  }
}

class CastContext private constructor(context: Context) {
  internal val router = MediaRouter.getInstance(context)
  val sessionManager = SessionManager(this)
  private var receiverApplicationId: String? = null
  private val stateListeners = CopyOnWriteArrayList<CastStateListener>()
  private var lastState = CastState.NO_DEVICES_AVAILABLE

  /** Routes to devices that can run the receiver application, once one is set. */
  val mergedSelector: MediaRouteSelector?
    get() = receiverApplicationId?.let { MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(it)).build() }

  val castState: Int
    get() {
      val session = sessionManager.currentCastSession
      val selector = mergedSelector
      return when {
        session?.isConnected == true -> CastState.CONNECTED
        session != null -> CastState.CONNECTING
        selector != null && router.routes.any { !it.isDefault && it.matchesSelector(selector) } -> CastState.NOT_CONNECTED
        else -> CastState.NO_DEVICES_AVAILABLE
      }
    }

  private val routeCallback = object : MediaRouter.Callback() {
    override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
      val appId = receiverApplicationId ?: return
      val selector = mergedSelector ?: return
      if (route.receiver == null || !route.matchesSelector(selector)) return
      sessionManager.currentCastSession?.let { sessionManager.endCurrentSession(true) }
      sessionManager.start(route, appId)
    }
  }

  init {
    router.addCallback(MediaRouteSelector.Builder().build(), routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
  }

  fun setReceiverApplicationId(applicationId: String) {
    receiverApplicationId = applicationId
    stateChanged()
  }

  fun addCastStateListener(listener: CastStateListener) {
    stateListeners += listener
  }

  fun removeCastStateListener(listener: CastStateListener) {
    stateListeners -= listener
  }

  internal fun stateChanged() {
    val state = castState
    if (state == lastState) return
    lastState = state
    stateListeners.forEach { it.onCastStateChanged(state) }
  }

  companion object {
    private val instances = WeakHashMap<Context, CastContext>()

    /**
     * This stub builds the context on demand with no receiver application until
     * setReceiverApplicationId is called, unlike the Cast SDK, which takes its options from an
     * OptionsProvider declared in the manifest.
     */
    @JvmStatic
    fun getSharedInstance(context: Context): CastContext = synchronized(instances) {
      instances.getOrPut(context.applicationContext) { CastContext(context) }
    }
  }
}
