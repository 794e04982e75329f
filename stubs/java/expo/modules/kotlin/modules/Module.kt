// Stand-in for Expo modules core's Module (expo-modules-core is not served here): the base class of an
// Expo module. The host (AppContext) gives it its context, reads its definition and passes its events on.
package expo.modules.kotlin.modules

import android.os.Bundle
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.JsValues

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionData

  internal lateinit var moduleDefinition: ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.emit(moduleDefinition.name, name, JsValues.toJs(body) as Map<String, Any?>?)
  }

  fun sendEvent(name: String, body: Bundle?) {
    appContext.emit(moduleDefinition.name, name, JsValues.toJs(body) as Map<String, Any?>?)
  }
}
