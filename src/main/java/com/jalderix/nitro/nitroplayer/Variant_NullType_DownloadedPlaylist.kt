/*
 * Sealed two-case wrapper around either a NullType (First) or a DownloadedPlaylist (Second).
 * Instances come from the create overloads, and match or the OrNull accessors unpack them.
 */
package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.NullType

sealed class Variant_NullType_DownloadedPlaylist {
  data class First(val value: NullType): Variant_NullType_DownloadedPlaylist()
  data class Second(val value: DownloadedPlaylist): Variant_NullType_DownloadedPlaylist()

  val isFirst: Boolean get() = this is First
  val isSecond: Boolean get() = this is Second

  fun asFirstOrNull(): NullType? = (this as? First)?.value
  fun asSecondOrNull(): DownloadedPlaylist? = (this as? Second)?.value

  /**
   * Dispatches on the held case and returns whatever that lambda returns. For example, a Second
   * holding a playlist runs only second(playlist).
   */
  inline fun <R> match(first: (NullType) -> R, second: (DownloadedPlaylist) -> R): R {
    return when (this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }

  /**
   * The two create overloads differ only in parameter type, so the argument's static type selects
   * the case.
   */
  companion object {
    @JvmStatic
    fun create(value: NullType): Variant_NullType_DownloadedPlaylist = First(value)
    @JvmStatic
    fun create(value: DownloadedPlaylist): Variant_NullType_DownloadedPlaylist = Second(value)
  }
}
