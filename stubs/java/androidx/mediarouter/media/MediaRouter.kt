// Stand-in for androidx.mediarouter's MediaRouter and MediaRouteSelector (not served here): the routes to media
// devices that the system finds. Here they are the phone's own output (the default route) and one simulated
// Google Cast receiver on the network (stubs.cast.SimulatedReceiver); selecting a route tells the callbacks.
package androidx.mediarouter.media

import android.content.Context
import stubs.cast.SimulatedReceiver
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MediaRouteSelector private constructor(val controlCategories: List<String>) {
  class Builder {
    private val categories = ArrayList<String>()
    fun addControlCategory(category: String) = apply { categories += category }
    fun build() = MediaRouteSelector(categories.toList())
  }
}

class MediaRouter private constructor() {
  /** A route; [receiver] is the device behind it, which the Cast SDK stand-in connects to. */
  inner class RouteInfo internal constructor(
    val id: String,
    val name: String,
    private val categories: List<String>,
    internal val receiver: SimulatedReceiver?,
  ) {
    val isDefault: Boolean get() = this === defaultRoute
    val isSelected: Boolean get() = this === selectedRoute

    /** A route matches a selector that asks for one of its categories, or for an application under it. */
    fun matchesSelector(selector: MediaRouteSelector) =
      selector.controlCategories.any { wanted -> categories.any { wanted == it || wanted.startsWith("$it/") } }

    fun select() = selectRoute(this)
  }

  abstract class Callback {
    open fun onRouteSelected(router: MediaRouter, route: RouteInfo, reason: Int) {}
    open fun onRouteUnselected(router: MediaRouter, route: RouteInfo, reason: Int) {}
  }

  val defaultRoute = RouteInfo("DEFAULT_ROUTE", "Phone", listOf(CATEGORY_LIVE_AUDIO), null)
  private val receiverRoute = SimulatedReceiver("simulated-receiver-1", System.getProperty("cast.receiver.name", "Living Room TV"))
    .let { RouteInfo(it.deviceId, it.friendlyName, listOf(CATEGORY_CAST), it) }
  val routes: List<RouteInfo> = listOf(defaultRoute, receiverRoute)
  var selectedRoute: RouteInfo = defaultRoute
    private set
  private val callbacks = CopyOnWriteArrayList<Callback>()

  fun addCallback(selector: MediaRouteSelector, callback: Callback, flags: Int) {
    if (callback !in callbacks) callbacks += callback
  }

  fun removeCallback(callback: Callback) {
    callbacks -= callback
  }

  fun selectRoute(route: RouteInfo) = select(route, UNSELECT_REASON_ROUTE_CHANGED)

  fun unselect(reason: Int) = select(defaultRoute, reason)

  private fun select(route: RouteInfo, reason: Int) {
    val old = selectedRoute
    if (old === route) return
    selectedRoute = route
    callbacks.forEach { it.onRouteUnselected(this, old, reason) }
    callbacks.forEach { it.onRouteSelected(this, route, reason) }
  }

  companion object {
    const val CALLBACK_FLAG_REQUEST_DISCOVERY = 4
    const val UNSELECT_REASON_STOPPED = 2
    const val UNSELECT_REASON_ROUTE_CHANGED = 3
    const val CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO"
    internal const val CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST"
    private val routers = WeakHashMap<Context, MediaRouter>()

    @JvmStatic
    fun getInstance(context: Context): MediaRouter = synchronized(routers) {
      routers.getOrPut(context.applicationContext) { MediaRouter() }
    }
  }
}
