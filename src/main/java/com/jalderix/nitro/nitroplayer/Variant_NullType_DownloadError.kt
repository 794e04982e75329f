/*
 * Wraps either a NullType in First or a DownloadError in Second. Callers build one through the
 * create overloads and read it back with the is-flags, the OrNull accessors or match.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_DownloadError {
  data class First(val value: NullType): Variant_NullType_DownloadError()
  data class Second(val value: DownloadError): Variant_NullType_DownloadError()

  val isFirst: Boolean get() = this is First
  val isSecond: Boolean get() = this is Second

  /**
   * Returns the stored NullType for First and null for Second. asSecondOrNull mirrors this, so
   * exactly one of the two is non-null.
   */
  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): DownloadError? = (this as? Second)?.value

  /**
   * Being a sealed class, the when needs no else branch.
   */
  inline fun <R> match(first: (NullType) -> R, second: (DownloadError) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_DownloadError = First(value)
    @JvmStatic
    fun create(value: DownloadError): Variant_NullType_DownloadError = Second(value)
  }
}
