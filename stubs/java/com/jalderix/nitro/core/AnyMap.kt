// Stand-in for the Nitro modules core runtime's AnyMap: a JS object of any shape, as a map of JS values.
package com.jalderix.nitro.core

class AnyMap(private val values: MutableMap<String, Any?> = LinkedHashMap()) {
  fun getKeys(): Array<String> = values.keys.toTypedArray()
  fun contains(key: String): Boolean = values.containsKey(key)
  fun getAnyValue(key: String): Any? = values[key]
  fun setAnyValue(key: String, value: Any?) {
    values[key] = value
  }
  fun toHashMap(): HashMap<String, Any?> = HashMap(values)

  override fun equals(other: Any?) = other is AnyMap && other.values == values
  override fun hashCode() = values.hashCode()
  override fun toString() = values.toString()
}
