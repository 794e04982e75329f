/*
 * A React package whose companion init loads the native library when the class is initialized. It
 * exposes no React modules: getModule returns null for every name, and the info map is empty.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NitroPlayerPackage : TurboReactPackage() {
  companion object {
    init {
      // This runs in the class's static initialization, so the library is loaded before any
      // instance exists.
      NitroPlayerOnLoad.initializeNative()
    }
  }

  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return null
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider { HashMap<String, ReactModuleInfo>() }
  }
}
