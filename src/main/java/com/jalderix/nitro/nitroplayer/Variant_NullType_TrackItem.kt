/*
 * Wraps either a NullType or a TrackItem in one value with two closed cases. It is built through
 * create and read back through the case tests, the nullable accessors or match, which runs one
 * handler per case.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_TrackItem {
  /**
   * As data classes, First and Second compare by their wrapped value, so two Second instances
   * holding equal TrackItems are equal.
   */
  data class First(val value: NullType): Variant_NullType_TrackItem()
  data class Second(val value: TrackItem): Variant_NullType_TrackItem()

  fun asFirstOrNull(): NullType? {
    return when (this) {
      is First -> this.value
      else -> null
    }
  }

  fun asSecondOrNull(): TrackItem? {
    return when (this) {
      is Second -> this.value
      else -> null
    }
  }

  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second

  fun <R> match(first: (NullType: NullType) -> R, second: (TrackItem: TrackItem) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_TrackItem = First(value)
    @JvmStatic
    fun create(value: TrackItem): Variant_NullType_TrackItem = Second(value)
  }
}
