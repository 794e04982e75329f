package com.telrerio

import android.app.Application
import androidx.work.Configuration
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.NitroModulesPackage
import com.jalderix.nitro.nitroplayer.NitroPlayerPackage
import com.telrerio.uploaddownload.CTUploadDownloadModule
import expo.modules.dlna.ExpoDlnaModule
import expo.modules.kotlin.AppContext
import unnamed.CTSyncBackupModule
import unnamed.FullscreenModule

/** The app's start: the React context and the host of the app's Expo modules. */
class MainApplication : Application(), Configuration.Provider {
  lateinit var reactContext: ReactApplicationContext
    private set
  lateinit var expoModules: AppContext
    private set
  /** The app's React Native packages; the React host creates their native modules when it starts. */
  lateinit var packages: List<TurboReactPackage>
    private set

  /** WorkManager (CTSyncBackup's BackupWorker) starts on first use with the default configuration. */
  override val workManagerConfiguration: Configuration
    get() = Configuration.Builder().build()

  override fun onCreate() {
    super.onCreate()
    reactContext = ReactApplicationContext(this)
    expoModules = AppContext(reactContext, listOf(FullscreenModule(), ExpoDlnaModule(), CTSyncBackupModule(), CTUploadDownloadModule()))
    packages = listOf(NitroModulesPackage(), NitroPlayerPackage())
    for (reactPackage in packages) {
      reactPackage.getReactModuleInfoProvider().getReactModuleInfos().keys.forEach { reactPackage.getModule(it, reactContext) }
    }
  }
}
