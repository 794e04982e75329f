// Stand-in for Expo modules core's AppContext (expo-modules-core is not served here): the host of the app's
// Expo modules. It creates each module's definition and runs its OnCreate, calls functions by name with the
// JS arguments converted to the lambda's types on the function's queue, settles the caller's promise once,
// passes events to the host's listener, and runs the lifecycle hooks as the host activity comes and goes.
package expo.modules.kotlin

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.FunctionComponent
import expo.modules.kotlin.modules.LifecycleHook
import expo.modules.kotlin.modules.Module
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class AppContext(val reactContext: ReactApplicationContext?, modules: List<Module>) {
  /** Receives every event a module sends: module name, event name, body. */
  var eventListener: ((String, String, Map<String, Any?>?) -> Unit)? = null

  val modules: Map<String, Module>
  private val mainHandler = Handler(Looper.getMainLooper())
  private val moduleQueue = Executors.newSingleThreadExecutor { r -> Thread(r, "expo.modules.AsyncFunctionQueue").apply { isDaemon = true } }

  init {
    modules.forEach { module ->
      module.appContext = this
      module.moduleDefinition = module.definition()
    }
    this.modules = modules.associateBy { it.moduleDefinition.name }
    reactContext?.addLifecycleEventListener(object : LifecycleEventListener {
      override fun onHostResume() = runHooks(LifecycleHook.ACTIVITY_ENTERS_FOREGROUND)
      override fun onHostPause() = runHooks(LifecycleHook.ACTIVITY_ENTERS_BACKGROUND)
      override fun onHostDestroy() = runHooks(LifecycleHook.ACTIVITY_DESTROYS)
    })
    runHooks(LifecycleHook.CREATE)
  }

  fun constants(moduleName: String): Map<String, Any?> =
    modules[moduleName]?.moduleDefinition?.constants.orEmpty()

  internal fun emit(moduleName: String, eventName: String, body: Map<String, Any?>?) {
    eventListener?.invoke(moduleName, eventName, body)
  }

  private fun runHooks(hook: LifecycleHook) {
    modules.values.forEach { module -> module.moduleDefinition.hooks[hook]?.forEach { it() } }
  }

  /** Runs each module's OnDestroy, as the host does when the app's JS context goes away. */
  fun destroy() {
    runHooks(LifecycleHook.DESTROY)
    moduleQueue.shutdown()
  }

  /** Calls [moduleName].[functionName] with JS [args]; the outcome reaches [promise] exactly once. */
  fun callFunction(moduleName: String, functionName: String, args: List<Any?>, promise: Promise) {
    val once = SettleOnce(promise)
    val function = modules[moduleName]?.moduleDefinition?.functions?.get(functionName)
    if (function == null) {
      once.reject("ERR_FUNCTION_NOT_FOUND", "Function '$functionName' of module '$moduleName' was not found", null)
      return
    }
    val run = Runnable { invoke(function, args, once) }
    when {
      !function.isAsync -> run.run()
      function.queue == Queues.MAIN -> mainHandler.post(run)
      else -> moduleQueue.execute(run)
    }
  }

  private fun invoke(function: FunctionComponent, args: List<Any?>, promise: Promise) {
    try {
      val jsParams = if (function.takesPromise) function.paramTypes.dropLast(1) else function.paramTypes
      if (args.size > jsParams.size) {
        throw CodedException("ERR_INVALID_ARGS", "${function.name} takes ${jsParams.size} arguments, got ${args.size}")
      }
      val converted = jsParams.mapIndexed { i, type -> JsValues.fromJs(args.getOrNull(i), type) }
      val result = function.body((if (function.takesPromise) converted + promise else converted).toTypedArray())
      if (!function.takesPromise) promise.resolve(JsValues.toJs(result))
    } catch (e: CodedException) {
      promise.reject(e.code, e.message, e)
    } catch (e: Throwable) {
      promise.reject("ERR_UNEXPECTED", e.message ?: e.toString(), e)
    }
  }

  private class SettleOnce(private val promise: Promise) : Promise {
    private val settled = AtomicBoolean(false)
    override fun resolve(value: Any?) {
      if (settled.compareAndSet(false, true)) promise.resolve(JsValues.toJs(value))
    }

    override fun reject(code: String, message: String?, cause: Throwable?) {
      if (settled.compareAndSet(false, true)) promise.reject(code, message, cause)
    }
  }
}
