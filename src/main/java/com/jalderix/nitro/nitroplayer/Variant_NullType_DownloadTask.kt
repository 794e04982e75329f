/*
 * Carries either a NullType in First or a DownloadTask in Second, never both. Reading goes through
 * isFirst/isSecond, the OrNull accessors or match, which runs the one lambda that fits.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_DownloadTask {
  data class First(val value: NullType): Variant_NullType_DownloadTask()
  data class Second(val value: DownloadTask): Variant_NullType_DownloadTask()

  val isFirst: Boolean get() = this is First
  val isSecond: Boolean get() = this is Second

  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): DownloadTask? = (this as? Second)?.value

  inline fun <R> match(first: (NullType) -> R, second: (DownloadTask) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  companion object {
    /**
     * The overload is chosen at compile time by the argument's static type: a NullType yields
     * First, and a DownloadTask yields Second.
     */
    @JvmStatic
    fun create(value: NullType): Variant_NullType_DownloadTask = First(value)
    @JvmStatic
    fun create(value: DownloadTask): Variant_NullType_DownloadTask = Second(value)
  }
}
