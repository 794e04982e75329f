package com.jalderix.nitro.nitroplayer

import kotlin.jvm.functions.Function2

@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__vector_TrackItem__double_java
constructor(private val function: Function2<Array<TrackItem>, Double, Unit>): Func_void_std__vector_TrackItem__double {
  // Passes the same tracks array and lookahead value unchanged to the wrapped lambda.
  override operator fun invoke(tracks: Array<TrackItem>, lookahead: Double) = this.function.invoke(tracks, lookahead)
}
