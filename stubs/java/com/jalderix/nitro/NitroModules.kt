// Stand-in for the Nitro modules runtime's NitroModules: the native module that NitroModulesPackage gives React
// Native, which keeps the app's React context for hybrid objects (NitroModules.applicationContext).
package com.jalderix.nitro

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class NitroModules(reactContext: ReactApplicationContext) : NativeModule {
  init {
    applicationContext = reactContext
  }

  override fun getName() = NAME

  companion object {
    const val NAME = "NitroModules"

    @JvmStatic
    var applicationContext: ReactApplicationContext? = null
      private set
  }
}
