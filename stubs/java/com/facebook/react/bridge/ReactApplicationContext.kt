// Stand-in for React Native's ReactApplicationContext (react-android is not served here): the application
// context the host hands to native modules, with the activity that is in front and its lifecycle.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

interface LifecycleEventListener {
  fun onHostResume()
  fun onHostPause()
  fun onHostDestroy()
}

open class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext ?: base) {
  /** The activity in front, set by the host activity's lifecycle as React Native's instance manager does. */
  var currentActivity: Activity? = null
    private set

  private val listeners = java.util.concurrent.CopyOnWriteArrayList<LifecycleEventListener>()

  fun addLifecycleEventListener(listener: LifecycleEventListener) {
    listeners.add(listener)
  }

  fun removeLifecycleEventListener(listener: LifecycleEventListener) {
    listeners.remove(listener)
  }

  fun onHostResume(activity: Activity) {
    currentActivity = activity
    listeners.forEach { it.onHostResume() }
  }

  fun onHostPause() {
    listeners.forEach { it.onHostPause() }
  }

  /** Listeners run while the destroyed activity is still current, then it is dropped. */
  fun onHostDestroy() {
    listeners.forEach { it.onHostDestroy() }
    currentActivity = null
  }
}
