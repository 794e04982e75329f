// Android Auto, the host of the app's media browser service (the car's side, not the app's): for an app that declares
// itself a car media app, it finds the service by the browser-service intent, creates and binds it as the system does,
// and connects a media browser to it; then it browses, searches and uses the session's controls as a driver would. Calls: `AndroidAuto.connect []`,
// `AndroidAuto.browse ["parentId"]`, `AndroidAuto.search ["query"]` (what the browser receives comes as
// `callback AndroidAuto.onChildrenLoaded|onSearchResult|onError` lines), `AndroidAuto.pressButton ["actionId"]`,
// `AndroidAuto.play []`, `AndroidAuto.playFromMediaId ["id"]`, `AndroidAuto.pause []`, `AndroidAuto.skipToNext []`,
// `AndroidAuto.nowPlaying []` (the track and state that its media controller shows), `AndroidAuto.disconnect []`.
package host

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.os.Process
import expo.modules.kotlin.Promise
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.atomic.AtomicReference

class AndroidAuto(private val app: Application, private val notify: (String, List<Any?>) -> Unit) {
  private var service: ServiceController<out Service>? = null
  private var browser: MediaBrowserCompat? = null

  fun call(function: String, args: List<Any?>, promise: Promise) {
    fun done(value: Any?) = promise.resolve(value.takeUnless { it == Unit })
    when (function) {
      "connect" -> connect(promise)
      "browse" -> done(browser!!.subscribe(args[0] as String, object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
          browser?.unsubscribe(parentId)
          notify("onChildrenLoaded", listOf(parentId, children.map { it.toJs() }))
        }

        override fun onError(parentId: String) = notify("onError", listOf(parentId))
      }))
      "search" -> done(browser!!.search(args[0] as String, null, object : MediaBrowserCompat.SearchCallback() {
        override fun onSearchResult(query: String, extras: Bundle?, items: List<MediaBrowserCompat.MediaItem>) =
          notify("onSearchResult", listOf(query, items.map { it.toJs() }))

        override fun onError(query: String, extras: Bundle?) = notify("onError", listOf(query))
      }))
      "pressButton" -> if (browser!!.sessionToken.extraBinder!!.playbackState?.customActions.orEmpty().none { it.action == args[0] }) {
        promise.reject("ERR_NO_BUTTON", "The session shows no button '${args[0]}'", null)
      } else {
        done(command("onCustomAction", args[0], null))
      }
      "play" -> done(command("onPlay"))
      "playFromMediaId" -> done(command("onPlayFromMediaId", args[0], null))
      "pause" -> done(command("onPause"))
      "skipToNext" -> done(command("onNext"))
      "nowPlaying" -> done(nowPlaying())
      "disconnect" -> done(disconnect())
      else -> promise.reject("ERR_UNKNOWN_FUNCTION", "Android Auto has no call '$function'", null)
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun connect(promise: Promise) {
    val declared = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
    if (declared?.containsKey("com.google.android.gms.car.application") != true) {
      return promise.reject("ERR_NOT_FOR_CARS", "The app does not declare itself an Android Auto app", null)
    }
    val intent = Intent("android.media.browse.MediaBrowserService").setPackage(app.packageName)
    val info = app.packageManager.queryIntentServices(intent, 0).singleOrNull()?.serviceInfo
      ?: return promise.reject("ERR_NO_SERVICE", "The app declares no media browser service", null)
    val component = ComponentName(info.packageName, info.name)
    val created = Robolectric.buildService(Class.forName(info.name) as Class<Service>, Intent(intent).setComponent(component)).create()
    service = created
    shadowOf(app).setComponentNameAndServiceForBindService(component, created.get().onBind(intent))
    browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
      override fun onConnected() = promise.resolve(browser!!.root)
      override fun onConnectionFailed() = promise.reject("ERR_CONNECT", "The media browser service refused the connection", null)
    }, null).apply { connect() }
  }

  /**
   * A command of Android Auto's media controller, as the system's media session service hands it to the session:
   * through the session's callback binder (Robolectric runs no session service to route controllers' commands).
   */
  private fun command(name: String, vararg args: Any?): Any? {
    val callbackBinder = field(field(session(), "mSessionFwk")!!, "mCbStub")!!
    return callbackBinder.javaClass.methods.first { it.name == name }.invoke(callbackBinder, app.packageName, Process.myPid(), Process.myUid(), *args)
  }

  private fun session() = (field(browser!!.sessionToken.extraBinder!!, "mMediaSessionImplRef") as AtomicReference<*>).get()!!

  private fun field(owner: Any, name: String): Any? =
    generateSequence(owner.javaClass as Class<*>) { it.superclass }.firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }
      .apply { isAccessible = true }.get(owner)

  /**
   * What Android Auto's media controller shows: the track and the playback state that the session published, as the
   * system's media session service hands them to controllers (the metadata from the session, as Robolectric runs none).
   */
  private fun nowPlaying(): Map<String, Any?> {
    val metadata = field(session(), "mMetadata") as MediaMetadataCompat?
    val state = browser!!.sessionToken.extraBinder!!.playbackState
    return mapOf(
      "id" to metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
      "title" to metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
      "artist" to metadata?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
      "duration" to metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
      "state" to (mapOf(PlaybackStateCompat.STATE_PLAYING to "playing", PlaybackStateCompat.STATE_PAUSED to "paused",
        PlaybackStateCompat.STATE_BUFFERING to "buffering", PlaybackStateCompat.STATE_STOPPED to "stopped")[state?.state] ?: "none"),
      "position" to state?.position,
      "actions" to actions.filter { (action, _) -> (state?.actions ?: 0L) and action != 0L }.map { it.second },
    )
  }

  private val actions = listOf(
    PlaybackStateCompat.ACTION_PLAY to "play", PlaybackStateCompat.ACTION_PAUSE to "pause",
    PlaybackStateCompat.ACTION_SKIP_TO_NEXT to "skipToNext", PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS to "skipToPrevious",
    PlaybackStateCompat.ACTION_SEEK_TO to "seekTo", PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID to "playFromMediaId",
  )

  private fun disconnect(): Boolean {
    browser?.disconnect() ?: return false
    service?.get()?.onUnbind(Intent("android.media.browse.MediaBrowserService"))
    service?.destroy()
    browser = null
    service = null
    return true
  }

  private fun MediaBrowserCompat.MediaItem.toJs() = mapOf(
    "id" to mediaId, "title" to description.title?.toString(), "subtitle" to description.subtitle?.toString(),
    "playable" to isPlayable, "browsable" to isBrowsable,
  )
}
