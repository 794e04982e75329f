// Stand-in for the Nitro modules runtime's NitroModules: the application context that hybrid objects use, which
// React Native hands over when it creates the NitroModules package; here MainApplication sets it at the start.
package com.jalderix.nitro

import com.facebook.react.bridge.ReactApplicationContext

object NitroModules {
  var applicationContext: ReactApplicationContext? = null
}
