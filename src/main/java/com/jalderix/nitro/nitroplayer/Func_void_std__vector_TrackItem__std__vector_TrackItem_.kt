/*
 * Declares a callback that receives two TrackItem arrays: first the play-next queue, then the
 * up-next queue.
 */
package com.jalderix.nitro.nitroplayer

import kotlin.Function2

@Suppress("KotlinJniMissingFunction")
interface Func_void_std__vector_TrackItem__std__vector_TrackItem_: Function2<Array<TrackItem>, Array<TrackItem>, Unit> {
  override operator fun invoke(playNextQueue: Array<TrackItem>, upNextQueue: Array<TrackItem>)
}
