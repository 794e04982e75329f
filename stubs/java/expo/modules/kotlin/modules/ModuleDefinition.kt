// Stand-in for Expo modules core's module definition DSL: Name, Events, Constants, the lifecycle hooks,
// Function and AsyncFunction (with or without a trailing Promise), holding each function by name with the
// types of its parameters, so that the host can convert JS arguments to them.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import expo.modules.kotlin.Queues
import kotlin.reflect.KType
import kotlin.reflect.typeOf

enum class LifecycleHook { CREATE, DESTROY, ACTIVITY_ENTERS_FOREGROUND, ACTIVITY_ENTERS_BACKGROUND, ACTIVITY_DESTROYS }

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val constants: Map<String, Any?>,
  val functions: Map<String, FunctionComponent>,
  val hooks: Map<LifecycleHook, List<() -> Unit>>
)

/**
 * A function of a module. [paramTypes] are the lambda's parameter types; when the last one is [Promise],
 * the body settles the promise itself and the JS arguments fill the others.
 */
open class FunctionComponent(
  val name: String,
  val paramTypes: List<KType>,
  val isAsync: Boolean,
  val body: (Array<Any?>) -> Any?
) {
  val takesPromise: Boolean = paramTypes.lastOrNull()?.classifier == Promise::class
  var queue: Queues = if (isAsync) Queues.DEFAULT else Queues.MAIN
    internal set
}

class AsyncFunctionComponent(name: String, paramTypes: List<KType>, body: (Array<Any?>) -> Any?) :
  FunctionComponent(name, paramTypes, true, body) {
  fun runOnQueue(queue: Queues): AsyncFunctionComponent = apply { this.queue = queue }
}

/**
 * Only these DSL entries exist here; Expo's builder also offers others, such as Property, View and
 * OnStartObserving.
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder(val module: Module) {
  private var name: String? = null
  private val events = mutableListOf<String>()
  private val constants = LinkedHashMap<String, Any?>()
  private val functions = LinkedHashMap<String, FunctionComponent>()
  private val hooks = LinkedHashMap<LifecycleHook, MutableList<() -> Unit>>()

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun Constants(vararg pairs: Pair<String, Any?>) {
    constants.putAll(pairs)
  }

  fun OnCreate(body: () -> Unit) = hook(LifecycleHook.CREATE, body)
  fun OnDestroy(body: () -> Unit) = hook(LifecycleHook.DESTROY, body)
  fun OnActivityEntersForeground(body: () -> Unit) = hook(LifecycleHook.ACTIVITY_ENTERS_FOREGROUND, body)
  fun OnActivityEntersBackground(body: () -> Unit) = hook(LifecycleHook.ACTIVITY_ENTERS_BACKGROUND, body)
  fun OnActivityDestroys(body: () -> Unit) = hook(LifecycleHook.ACTIVITY_DESTROYS, body)

  private fun hook(hook: LifecycleHook, body: () -> Unit) {
    hooks.getOrPut(hook) { mutableListOf() } += body
  }

  fun <T : FunctionComponent> register(component: T): T = component.also { functions[it.name] = it }

  fun Function(name: String, body: () -> Any?): FunctionComponent =
    register(FunctionComponent(name, emptyList(), false) { body() })

  /**
   * Function takes at most one parameter here and AsyncFunction at most four, fewer than the
   * overloads Expo's builder provides.
   */
  inline fun <reified R, reified P0> Function(name: String, crossinline body: (P0) -> R): FunctionComponent =
    register(FunctionComponent(name, listOf(typeOf<P0>()), false) { a -> body(a[0] as P0) })

  fun AsyncFunction(name: String, body: () -> Any?): AsyncFunctionComponent =
    register(AsyncFunctionComponent(name, emptyList()) { body() })

  inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R): AsyncFunctionComponent =
    register(AsyncFunctionComponent(name, listOf(typeOf<P0>())) { a -> body(a[0] as P0) })

  inline fun <reified R, reified P0, reified P1> AsyncFunction(
    name: String,
    crossinline body: (P0, P1) -> R
  ): AsyncFunctionComponent =
    register(AsyncFunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>())) { a -> body(a[0] as P0, a[1] as P1) })

  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R
  ): AsyncFunctionComponent =
    register(AsyncFunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { a ->
      body(a[0] as P0, a[1] as P1, a[2] as P2)
    })

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R
  ): AsyncFunctionComponent =
    register(AsyncFunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>())) { a ->
      body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3)
    })

  fun build() = ModuleDefinitionData(
    name ?: module.javaClass.simpleName,
    events.toList(),
    constants.toMap(),
    functions.toMap(),
    hooks.mapValues { it.value.toList() }
  )
}

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder(this).apply(block).build()
