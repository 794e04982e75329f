package com.jalderix.nitro.nitroplayer

import kotlin.jvm.functions.Function1

@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__vector_EqualizerBand__java
constructor(private val function: Function1<Array<EqualizerBand>, Unit>): Func_void_std__vector_EqualizerBand_ {
  // Passes the same array instance, so the lambda's changes are visible to the caller.
  override operator fun invoke(bands: Array<EqualizerBand>) = this.function.invoke(bands)
}
