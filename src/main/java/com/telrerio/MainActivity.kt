package com.telrerio

import android.app.Activity

/** The launcher activity; it tells the React context when it is in front and when it goes. */
class MainActivity : Activity() {
  private val reactContext get() = (application as MainApplication).reactContext

  override fun onResume() {
    super.onResume()
    reactContext.onHostResume(this)
  }

  override fun onPause() {
    reactContext.onHostPause()
    super.onPause()
  }

  override fun onDestroy() {
    reactContext.onHostDestroy()
    super.onDestroy()
  }
}
