// Stand-in for the Nitro modules runtime's React Native side: the NitroModules native module, which the React host
// creates from NitroModulesPackage when it starts, and which hands hybrid objects the application context.
package com.jalderix.nitro

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NitroModules(reactContext: ReactApplicationContext) : NativeModule {
  init {
    applicationContext = reactContext
  }

  override fun getName() = NAME

  companion object {
    const val NAME = "NitroModules"

    /** The context of the running React host, for hybrid objects that need Android services. */
    @JvmStatic
    var applicationContext: ReactApplicationContext? = null
      private set
  }
}

class NitroModulesPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == NitroModules.NAME) NitroModules(reactContext) else null

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(NitroModules.NAME to ReactModuleInfo(NitroModules.NAME, NitroModules::class.java.name))
  }
}
