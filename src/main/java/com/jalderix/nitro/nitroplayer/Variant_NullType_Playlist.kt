/*
 * Wraps either a NullType or a Playlist in one value with two closed cases. Values come from the
 * create overloads and are read back through the case tests, the nullable accessors or match.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_Playlist {
  data class First(val value: NullType): Variant_NullType_Playlist()
  data class Second(val value: Playlist): Variant_NullType_Playlist()

  fun asFirstOrNull(): NullType? {
    return when (this) {
      is First -> this.value
      else -> null
    }
  }

  /**
   * A null result here means the value is First, since Second's value is a non-null Playlist and
   * so can never hold null.
   */
  fun asSecondOrNull(): Playlist? {
    return when (this) {
      is Second -> this.value
      else -> null
    }
  }

  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second

  fun <R> match(first: (NullType: NullType) -> R, second: (Playlist: Playlist) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_Playlist = First(value)
    @JvmStatic
    fun create(value: Playlist): Variant_NullType_Playlist = Second(value)
  }
}
