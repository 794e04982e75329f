package com.jalderix.nitro.nitroplayer

import kotlin.jvm.functions.Function2

@Suppress("KotlinJniMissingFunction")
/**
 * Represents the JVM callback that can be passed around from Java/Kotlin to C++.
 */
internal class Func_void_std__vector_Playlist__std__optional_QueueOperation__java
constructor(private val function: Function2<Array<Playlist>, QueueOperation?, Unit>): Func_void_std__vector_Playlist__std__optional_QueueOperation_ {
  // Forwards both arguments unchanged, including a null operation; exceptions reach the caller.
  override operator fun invoke(playlists: Array<Playlist>, operation: QueueOperation?) = this.function.invoke(playlists, operation)
}
