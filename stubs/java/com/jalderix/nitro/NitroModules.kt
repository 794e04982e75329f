// Stand-in for the Nitro modules runtime's NitroModules (the module that installs Nitro in the React host): it
// keeps the React application context, which hybrid objects take as their Android context.
package com.jalderix.nitro

import com.facebook.react.bridge.ReactApplicationContext

object NitroModules {
  @JvmStatic
  var applicationContext: ReactApplicationContext? = null
}
