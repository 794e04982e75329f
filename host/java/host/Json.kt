// The example host's JSON: arguments read as JS values (numbers as Double), values written back.
package host

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object Json {
  /**
   * Reads a single value with org.json; malformed text throws, which ExampleHost catches and
   * reports as ERR_INVALID_ARGS.
   */
  fun parse(text: String): Any? = fromOrg(JSONTokener(text).nextValue())

  private fun fromOrg(value: Any?): Any? = when (value) {
    // JSON null arrives as JSONObject.NULL and becomes Kotlin null; every number, integer or not,
    // becomes a Double, so 3 reads as 3.0.
    null, JSONObject.NULL -> null
    is JSONObject -> value.keys().asSequence().associateWith { fromOrg(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { fromOrg(value.get(it)) }
    is Number -> value.toDouble()
    else -> value
  }

  fun write(value: Any?): String = when (value) {
    // Whole Doubles below 1e15 are written without a fraction (3.0 as 3, while 2.5 stays 2.5), NaN
    // and infinities as null, and any other object as its quoted toString.
    null -> "null"
    is String -> JSONObject.quote(value)
    is Double -> if (value.isFinite() && value == Math.rint(value) && Math.abs(value) < 1e15) value.toLong().toString() else if (value.isFinite()) value.toString() else "null"
    is Float -> write(value.toDouble())
    is Number, is Boolean -> value.toString()
    is Map<*, *> -> value.entries.joinToString(",", "{", "}") { (k, v) -> JSONObject.quote(k.toString()) + ":" + write(v) }
    is Iterable<*> -> value.joinToString(",", "[", "]") { write(it) }
    is Array<*> -> write(value.toList())
    else -> JSONObject.quote(value.toString())
  }
}
