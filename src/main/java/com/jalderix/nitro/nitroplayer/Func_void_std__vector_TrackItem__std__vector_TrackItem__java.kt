package com.jalderix.nitro.nitroplayer

import kotlin.jvm.functions.Function2

@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__vector_TrackItem__std__vector_TrackItem__java
constructor(private val function: Function2<Array<TrackItem>, Array<TrackItem>, Unit>): Func_void_std__vector_TrackItem__std__vector_TrackItem_ {
  // Order matters: playNextQueue first, upNextQueue second, both forwarded unchanged.
  override operator fun invoke(playNextQueue: Array<TrackItem>, upNextQueue: Array<TrackItem>) = this.function.invoke(playNextQueue, upNextQueue)
}
