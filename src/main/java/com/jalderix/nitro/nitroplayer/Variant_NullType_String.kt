/*
 * Wraps either a NullType or a String in one value with two closed cases. It is built through
 * create and read back through isFirst or isSecond, the two nullable accessors, or match.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_String {
  data class First(val value: NullType): Variant_NullType_String()
  data class Second(val value: String): Variant_NullType_String()

  fun asFirstOrNull(): NullType? {
    return when (this) {
      is First -> this.value
      else -> null
    }
  }

  fun asSecondOrNull(): String? {
    return when (this) {
      is Second -> this.value
      else -> null
    }
  }

  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second

  /**
   * The when has no else branch, so a third subclass would stop this from compiling until it is
   * handled. For the two cases shown, each call runs exactly one of the lambdas.
   */
  fun <R> match(first: (NullType: NullType) -> R, second: (String: String) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_String = First(value)
    @JvmStatic
    fun create(value: String): Variant_NullType_String = Second(value)
  }
}
