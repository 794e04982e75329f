// The example host's part of a call from JS: hands the call to the Expo module host or to a Nitro hybrid
// object (created by name on first use, as JS does with NitroModules.createHybridObject), then runs the main looper
// (Robolectric's main thread) until the promise is settled, as the JS thread would wait for it.
package host

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.JsBridge
import com.telrerio.MainApplication
import expo.modules.kotlin.Promise
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

sealed class Outcome {
  data class Result(val value: Any?) : Outcome()
  data class Error(val code: String, val message: String?) : Outcome()
}

class HostCalls(private val app: MainApplication = RuntimeEnvironment.getApplication() as MainApplication) {
  /** Receives each call of a JS function that was passed to a hybrid object: `Object.member` and the arguments. */
  var callbackListener: ((String, List<Any?>) -> Unit)? = null
  private val hybridObjects = HashMap<String, HybridObject>()
  /** Android Auto, connecting to the app's media browser service: `AndroidAuto.connect []` and so on. */
  val androidAuto = AndroidAuto(app) { name, args -> callbackListener?.invoke("AndroidAuto.$name", args) }

  /** Calls `Module.function` with [args]; returns how its promise was settled. */
  fun call(target: String, args: List<Any?>, timeoutMs: Long = 60_000): Outcome {
    val (objectName, function) = target.split('.', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
    val outcome = AtomicReference<Outcome?>()
    val promise = object : Promise {
      override fun resolve(value: Any?) { outcome.compareAndSet(null, Outcome.Result(value)) }
      override fun reject(code: String, message: String?, cause: Throwable?) { outcome.compareAndSet(null, Outcome.Error(code, message)) }
    }
    if (app.expoModules.modules.containsKey(objectName)) {
      app.expoModules.callFunction(objectName, function, args, promise)
    } else if (HybridObjectRegistry.hasHybridObject(objectName)) {
      BoundServices.provide(app)
      val hybrid = hybridObjects.getOrPut(objectName) { HybridObjectRegistry.createHybridObject(objectName) }
      JsBridge.call(hybrid, function, args) { callbackListener?.invoke(target, it) }.apply {
        addOnResolvedListener { promise.resolve(it) }
        addOnRejectedListener { promise.reject(it.javaClass.simpleName, it.message, it) }
      }
    } else if (objectName == "AndroidAuto") {
      androidAuto.call(function, args, promise)
    } else {
      return Outcome.Error("ERR_MODULE_NOT_FOUND", "No module or object named '$objectName'")
    }
    val deadline = System.currentTimeMillis() + timeoutMs
    while (outcome.get() == null && System.currentTimeMillis() < deadline) step()
    return outcome.get() ?: Outcome.Error("ERR_TIMEOUT", "$target was not settled in $timeoutMs ms")
  }

  /** Calls and returns the resolved value, or throws with the error's code and message. */
  fun value(target: String, vararg args: Any?): Any? = when (val o = call(target, args.toList())) {
    is Outcome.Result -> o.value
    is Outcome.Error -> throw AssertionError("$target failed: ${o.code} ${o.message}")
  }

  /** Lets [ms] pass on the main looper's clock and in real time, so that other threads go on too. */
  fun pass(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) step()
  }

  /** The user taps what shows [text] in the dialog in front (a list's item or a view), as on the screen. */
  fun tap(text: String) {
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: throw AssertionError("No dialog is shown")
    fun find(view: View): Boolean = when {
      view is AdapterView<*> -> (0 until view.count).firstOrNull { view.adapter.getItem(it).toString() == text }
        ?.let { view.performItemClick(null, it, view.getItemIdAtPosition(it)) } ?: false
      view is TextView && view.text.toString() == text -> view.performClick().let { true }
      view is ViewGroup -> (0 until view.childCount).any { find(view.getChildAt(it)) }
      else -> false
    }
    if (!find(dialog.window!!.decorView)) throw AssertionError("Nothing shows '$text'")
    step()
  }

  private fun step() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
    Thread.sleep(STEP_MS)
  }

  companion object {
    const val STEP_MS = 5L
  }
}
