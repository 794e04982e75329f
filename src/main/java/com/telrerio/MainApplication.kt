package com.telrerio

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import com.telrerio.uploaddownload.CTUploadDownloadModule
import expo.modules.kotlin.AppContext
import unnamed.FullscreenModule

/** The app's start: the React context and the host of the app's Expo modules. */
class MainApplication : Application() {
  lateinit var reactContext: ReactApplicationContext
    private set
  lateinit var expoModules: AppContext
    private set

  override fun onCreate() {
    super.onCreate()
    reactContext = ReactApplicationContext(this)
    expoModules = AppContext(reactContext, listOf(FullscreenModule(), CTUploadDownloadModule()))
  }
}
