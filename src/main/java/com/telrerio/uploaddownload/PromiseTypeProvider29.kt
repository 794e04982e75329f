/*
 * A singleton, callable with no arguments, that returns Promise's KType.
 */
package com.telrerio.uploaddownload

import expo.modules.kotlin.Promise
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object PromiseTypeProvider29 : () -> KType {
  override fun invoke(): KType = typeOf<Promise>()
}
