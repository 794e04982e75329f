// Stand-in for Expo modules core's type converters: JS values (null, Boolean, Double, String, List, Map)
// to the Kotlin types of a function's parameters (numbers, strings, booleans, maps, lists, records, enums),
// and results and event bodies back to JS values.
package expo.modules.kotlin

import android.os.Bundle
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.reflect.KType
import kotlin.reflect.javaType

class ArgumentCastException(message: String) : CodedException("ERR_ARGUMENT_CAST", message)

object JsValues {
  @OptIn(ExperimentalStdlibApi::class)
  fun fromJs(value: Any?, type: KType): Any? {
    if (value == null) {
      if (type.isMarkedNullable) return null
      throw ArgumentCastException("Cannot assign null to a parameter of type $type")
    }
    return fromJs(value, type.javaType)
  }

  fun fromJs(value: Any?, type: Type): Any? {
    if (value == null) return null
    return when (type) {
      is WildcardType -> fromJs(value, type.upperBounds.firstOrNull() ?: Any::class.java)
      is ParameterizedType -> {
        val raw = type.rawType as Class<*>
        val args = type.actualTypeArguments
        when {
          List::class.java.isAssignableFrom(raw) || raw == Collection::class.java || raw == Iterable::class.java ->
            expect<List<*>>(value, type).map { fromJs(it, args[0]) }
          Map::class.java.isAssignableFrom(raw) ->
            expect<Map<*, *>>(value, type).entries.associate { (k, v) -> k.toString() to fromJs(v, args[1]) }
          else -> fromJs(value, raw)
        }
      }
      is Class<*> -> fromJsClass(value, type)
      else -> value
    }
  }

  private fun fromJsClass(value: Any, cls: Class<*>): Any? = when {
    cls == Any::class.java -> value
    cls == String::class.java -> expect<String>(value, cls)
    cls == Boolean::class.javaPrimitiveType || cls == java.lang.Boolean::class.java -> expect<Boolean>(value, cls)
    cls == Int::class.javaPrimitiveType || cls == java.lang.Integer::class.java -> expect<Number>(value, cls).toInt()
    cls == Long::class.javaPrimitiveType || cls == java.lang.Long::class.java -> expect<Number>(value, cls).toLong()
    cls == Double::class.javaPrimitiveType || cls == java.lang.Double::class.java -> expect<Number>(value, cls).toDouble()
    cls == Float::class.javaPrimitiveType || cls == java.lang.Float::class.java -> expect<Number>(value, cls).toFloat()
    cls.isEnum -> enumFromJs(value, cls)
    Record::class.java.isAssignableFrom(cls) -> recordFromJs(expect<Map<*, *>>(value, cls), cls)
    cls.isInstance(value) -> value
    else -> throw ArgumentCastException("Cannot convert '$value' to ${cls.simpleName}")
  }

  private inline fun <reified T> expect(value: Any, type: Type): T =
    value as? T ?: throw ArgumentCastException("Cannot convert '$value' to ${type.typeName}")

  /**
   * A constant matches here when either its field named value or its name equals the JS value;
   * Expo matches an enum that has constructor parameters by the first parameter's value alone, and
   * a plain enum by its name.
   */
  private fun enumFromJs(value: Any, cls: Class<*>): Any =
    cls.enumConstants.firstOrNull { enumValue(it as Enum<*>) == value || it.name == value }
      ?: throw ArgumentCastException("'$value' is not a value of ${cls.simpleName}")

  private fun enumValue(constant: Enum<*>): Any? =
    constant.javaClass.declaredFields.firstOrNull { it.name == "value" }
      ?.apply { isAccessible = true }?.get(constant) ?: constant.name

  private fun recordFields(cls: Class<*>): List<Pair<String, java.lang.reflect.Field>> =
    generateSequence(cls) { it.superclass }.flatMap { it.declaredFields.asSequence() }
      .mapNotNull { f -> f.getAnnotation(Field::class.java)?.let { it.key.ifEmpty { f.name } to f } }
      .onEach { it.second.isAccessible = true }
      .toList()

  private fun recordFromJs(map: Map<*, *>, cls: Class<*>): Any {
    val record = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for ((key, field) in recordFields(cls)) {
      if (!map.containsKey(key)) continue
      val converted = fromJs(map[key], field.genericType)
      if (converted == null && field.type.isPrimitive) continue
      field.set(record, converted)
    }
    return record
  }

  /** A Kotlin value as the JS side sees it: maps, lists, strings, numbers, booleans and null. */
  fun toJs(value: Any?): Any? = when (value) {
    null, Unit -> null
    is String, is Boolean, is Number -> value
    is Char -> value.toString()
    is Enum<*> -> enumValue(value)
    is Record -> recordFields(value.javaClass).associate { (key, field) -> key to toJs(field.get(value)) }
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toJs(v) }
    is Bundle -> value.keySet().associateWith { @Suppress("DEPRECATION") toJs(value.get(it)) }
    is Iterable<*> -> value.map { toJs(it) }
    is Array<*> -> value.map { toJs(it) }
    is IntArray -> value.toList()
    is LongArray -> value.toList()
    is DoubleArray -> value.toList()
    is FloatArray -> value.toList()
    is BooleanArray -> value.toList()
    else -> value.toString()
  }
}
