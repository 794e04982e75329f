/*
 * Declares a callback that receives an array of EqualizerBand values.
 */
package com.jalderix.nitro.nitroplayer


@Suppress("KotlinJniMissingFunction")
interface Func_void_std__vector_EqualizerBand_: Function1<Array<EqualizerBand>, Unit> {
  override operator fun invoke(bands: Array<EqualizerBand>)
}
