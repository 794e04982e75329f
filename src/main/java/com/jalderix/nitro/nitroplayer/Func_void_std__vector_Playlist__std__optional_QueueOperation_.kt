/*
 * Declares a callback that receives an array of playlists and a QueueOperation that may be null.
 */
package com.jalderix.nitro.nitroplayer

import kotlin.Function2

@Suppress("KotlinJniMissingFunction")
interface Func_void_std__vector_Playlist__std__optional_QueueOperation_: Function2<Array<Playlist>, QueueOperation?, Unit> {
  override operator fun invoke(playlists: Array<Playlist>, operation: QueueOperation?)
}
