/*
 * Declares a callback that receives an array of TrackItem values and a Double named lookahead.
 */
package com.jalderix.nitro.nitroplayer

import kotlin.Function2

@Suppress("KotlinJniMissingFunction")
interface Func_void_std__vector_TrackItem__double: Function2<Array<TrackItem>, Double, Unit> {
  override operator fun invoke(tracks: Array<TrackItem>, lookahead: Double)
}
