/*
 * Declares a callback taking two strings and returning nothing.
 */
package com.jalderix.nitro.nitroplayer


@Suppress("KotlinJniMissingFunction")
interface Func_void_std__string_std__string: Function2<String, String, Unit> {
  override operator fun invoke(requestId: String, parentId: String)
}
