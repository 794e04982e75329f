// Android's part of bindService, which Robolectric leaves to the test: Android creates a bound service of the app
// when it is first bound (onCreate, then onBind) and hands its binder to the caller. Here each service of the manifest
// that the app binds is created that way when the host starts, and its binder given to Robolectric's bindService;
// services created for an earlier application (an earlier test) are destroyed first, as their process would end.
package host

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object BoundServices {
  /** Services that the app binds with an explicit intent, and the action it binds them with. */
  private val bound = listOf(
    "com.jalderix.nitro.nitroplayer.media.NitroPlayerPlaybackService" to "com.jalderix.nitro.nitroplayer.action.LOCAL_BIND",
  )
  private val running = mutableListOf<ServiceController<out Service>>()
  private var application: Application? = null

  @Synchronized
  fun provide(app: Application) {
    if (application === app) return
    running.forEach { runCatching { it.destroy() } }
    running.clear()
    application = app
    for ((className, action) in bound) {
      @Suppress("UNCHECKED_CAST")
      val cls = runCatching { Class.forName(className) as Class<out Service> }.getOrNull() ?: continue
      val intent = Intent(app, cls).setAction(action)
      val controller = Robolectric.buildService(cls, intent).create()
      running += controller
      shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), controller.get().onBind(intent))
    }
  }
}
