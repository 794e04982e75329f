// Stand-in for the JSI side of the Nitro modules runtime (C++, not run here): calls a hybrid object's method or
// property by name with JS values converted to its Kotlin types (numbers, strings, booleans, enums, arrays,
// structs, variants, AnyMap, callbacks), and turns what it returns, or its Promise's outcome, back into JS values.
package com.jalderix.nitro.core

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Every call settles a Promise here, even for a method that returns a plain value, while Nitro
 * gives JS such a value synchronously.
 */
object JsBridge {
  /**
   * Calls [member] of [obj] with [args]. A JS function argument (any value, given for a callback parameter)
   * becomes a Kotlin callback that hands its arguments, as JS values, to [onCallback].
   */
  @Suppress("UNCHECKED_CAST")
  fun call(obj: HybridObject, member: String, args: List<Any?>, onCallback: (List<Any?>) -> Unit): Promise<Any?> {
    val method = find(obj.javaClass, member, args.size)
      ?: return Promise.rejected(NoSuchMethodException("${obj.javaClass.simpleName} has no member '$member' taking ${args.size} arguments"))
    val out = Promise<Any?>()
    try {
      val converted = method.genericParameterTypes.mapIndexed { i, type -> fromJs(args.getOrNull(i), type, onCallback) }
      when (val result = method.invoke(obj, *converted.toTypedArray())) {
        is Promise<*> -> (result as Promise<Any?>).apply {
          addOnResolvedListener { out.resolve(toJs(it)) }
          addOnRejectedListener { out.reject(it) }
        }
        else -> out.resolve(toJs(result))
      }
    } catch (e: java.lang.reflect.InvocationTargetException) {
      out.reject(e.targetException)
    } catch (e: Exception) {
      out.reject(e)
    }
    return out
  }

  private fun find(cls: Class<*>, member: String, argCount: Int): Method? {
    val cap = member.replaceFirstChar { it.uppercase() }
    val names = listOf(member, "get$cap", "is$cap", "set$cap")
    // Trailing arguments that JS leaves out arrive as undefined (null).
    return names.firstNotNullOfOrNull { name ->
      cls.methods.filter { it.name == name && it.parameterCount >= argCount && !Modifier.isStatic(it.modifiers) }
        .minByOrNull { it.parameterCount }
    }
  }

  fun fromJs(value: Any?, type: Type, onCallback: (List<Any?>) -> Unit): Any? {
    // Null passes here for any parameter type with no check, whereas Nitro's JSI conversion throws
    // when null reaches a parameter that is not optional.
    if (value == null) return null
    return when (type) {
      is WildcardType -> fromJs(value, type.lowerBounds.firstOrNull() ?: type.upperBounds[0], onCallback)
      is GenericArrayType -> toArray(value as List<*>, type.genericComponentType, onCallback)
      is ParameterizedType -> {
        val raw = type.rawType as Class<*>
        when {
          kotlin.Function::class.java.isAssignableFrom(raw) -> callback(raw, onCallback)
          List::class.java.isAssignableFrom(raw) -> (value as List<*>).map { fromJs(it, type.actualTypeArguments[0], onCallback) }
          Map::class.java.isAssignableFrom(raw) ->
            (value as Map<*, *>).entries.associate { (k, v) -> k.toString() to fromJs(v, type.actualTypeArguments[1], onCallback) }
          else -> fromJs(value, raw, onCallback)
        }
      }
      is Class<*> -> fromJsClass(value, type, onCallback)
      else -> value
    }
  }

  private fun fromJsClass(value: Any, cls: Class<*>, onCallback: (List<Any?>) -> Unit): Any? = when {
    cls == Double::class.javaPrimitiveType || cls == java.lang.Double::class.java -> (value as Number).toDouble()
    cls == Long::class.javaPrimitiveType || cls == java.lang.Long::class.java -> (value as Number).toLong()
    cls == Int::class.javaPrimitiveType || cls == java.lang.Integer::class.java -> (value as Number).toInt()
    cls == Boolean::class.javaPrimitiveType || cls == java.lang.Boolean::class.java -> value as Boolean
    cls == String::class.java -> value as String
    cls == Any::class.java -> value
    cls.isArray -> toArray(value as List<*>, cls.componentType, onCallback)
    cls.isEnum -> cls.enumConstants.first { (it as Enum<*>).name.equals(value.toString(), ignoreCase = true) }
    cls == AnyMap::class.java -> AnyMap((value as Map<*, *>).entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to v })
    kotlin.Function::class.java.isAssignableFrom(cls) -> callback(cls, onCallback)
    cls.isInstance(value) -> value
    variantCreators(cls).isNotEmpty() -> variantCreators(cls).firstNotNullOf { create ->
      runCatching { create.invoke(null, fromJs(value, create.genericParameterTypes[0], onCallback)) }.getOrNull()
    }
    value is Map<*, *> -> struct(value, cls, onCallback)
    else -> throw IllegalArgumentException("Cannot convert '$value' to ${cls.simpleName}")
  }

  private fun variantCreators(cls: Class<*>): List<Method> =
    cls.methods.filter { it.name == "create" && Modifier.isStatic(it.modifiers) && it.parameterCount == 1 }
      .sortedBy { it.parameterTypes[0] == NullType::class.java }

  private fun toArray(list: List<*>, component: Type, onCallback: (List<Any?>) -> Unit): Any {
    val raw = (component as? Class<*>) ?: ((component as? ParameterizedType)?.rawType as? Class<*>) ?: Any::class.java
    val array = java.lang.reflect.Array.newInstance(raw, list.size)
    list.forEachIndexed { i, v -> java.lang.reflect.Array.set(array, i, fromJs(v, component, onCallback)) }
    return array
  }

  /** A struct is built with its primary constructor, each parameter read from the JS object's key of its name. */
  private fun struct(map: Map<*, *>, cls: Class<*>, onCallback: (List<Any?>) -> Unit): Any {
    val constructor = cls.declaredConstructors.filter { it.parameters.all { p -> p.isNamePresent } }
      .maxByOrNull { it.parameterCount } ?: throw IllegalArgumentException("Cannot build ${cls.simpleName} from JS")
    val values = constructor.parameters.mapIndexed { i, p ->
      fromJs(map[p.name], constructor.genericParameterTypes[i], onCallback)
    }
    constructor.isAccessible = true
    return constructor.newInstance(*values.toTypedArray())
  }

  private fun callback(function: Class<*>, onCallback: (List<Any?>) -> Unit): Any =
    Proxy.newProxyInstance(function.classLoader, arrayOf(function)) { proxy, method, args ->
      when (method.name) {
        "invoke" -> onCallback(args.orEmpty().map { toJs(it) }).let { Unit }
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args?.get(0)
        "toString" -> "[JS function]"
        else -> null
      }
    }

  /** A Kotlin value as JS sees it: structs as objects, enums by their lower-case name, variants by their value. */
  fun toJs(value: Any?): Any? = when (value) {
    null, Unit, NullType -> null
    is String, is Boolean, is Number -> value
    is Enum<*> -> value.name.lowercase()
    is AnyMap -> value.toHashMap().mapValues { toJs(it.value) }
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toJs(v) }
    is Iterable<*> -> value.map { toJs(it) }
    is Array<*> -> value.map { toJs(it) }
    is DoubleArray -> value.toList()
    is HybridObject -> value.toString()
    else -> {
      // JS gets only the object's toString text here, whereas Nitro hands JS the hybrid object
      // itself, whose members JS can then call.
      val fields = generateSequence(value.javaClass as Class<*>) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }.filter { !Modifier.isStatic(it.modifiers) }.toList()
      if (value.javaClass.superclass?.simpleName?.startsWith("Variant_") == true && fields.size == 1) {
        toJs(fields[0].apply { isAccessible = true }.get(value))
      } else {
        fields.associate { f -> f.name to toJs(f.apply { isAccessible = true }.get(value)) }
      }
    }
  }
}
