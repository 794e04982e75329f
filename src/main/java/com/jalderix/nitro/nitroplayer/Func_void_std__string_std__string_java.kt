package com.jalderix.nitro.nitroplayer


@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__string_std__string_java
constructor(private val function: Function2<String, String, Unit>): Func_void_std__string_std__string {
  // Forwards both strings unchanged to the wrapped lambda; exceptions propagate to the caller.
  override operator fun invoke(requestId: String, parentId: String) = this.function.invoke(requestId, parentId)
}
