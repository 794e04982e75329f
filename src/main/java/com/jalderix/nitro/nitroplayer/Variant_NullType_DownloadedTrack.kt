/*
 * Wraps either a NullType or a DownloadedTrack in one value with two closed cases. Callers build
 * it with the create overloads, then read it by testing with isFirst or isSecond, by taking one
 * side with a nullable accessor, or by passing one handler per case to match.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_DownloadedTrack {
  data class First(val value: NullType): Variant_NullType_DownloadedTrack()
  data class Second(val value: DownloadedTrack): Variant_NullType_DownloadedTrack()

  fun asFirstOrNull(): NullType? {
    return when (this) {
      is First -> this.value
      else -> null
    }
  }

  fun asSecondOrNull(): DownloadedTrack? {
    return when (this) {
      is Second -> this.value
      else -> null
    }
  }

  fun isFirst(): Boolean = this is First
  fun isSecond(): Boolean = this is Second

  fun <R> match(first: (NullType: NullType) -> R, second: (DownloadedTrack: DownloadedTrack) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_DownloadedTrack = First(value)
    @JvmStatic
    fun create(value: DownloadedTrack): Variant_NullType_DownloadedTrack = Second(value)
  }
}
