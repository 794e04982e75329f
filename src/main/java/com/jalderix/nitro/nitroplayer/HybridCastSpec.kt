/*
 * Declares the casting contract that native code calls through JNI. A subclass implements session
 * setup, state and device-name queries, the picker, session end and a state-change listener. The
 * private onCastStateChange_cxx bridge forwards a native callback object to that listener, and
 * createCxxPart pairs each instance with a CxxPart.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * Base interface for HybridCast that handles casting to Chromecast devices.
 */
abstract class HybridCastSpec: HybridObject() {

  companion object {
    protected const val TAG = "HybridCastSpec"
  }

  // Methods
  @DoNotStrip
  @Keep
  abstract fun configure(receiverApplicationId: String): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun isCasting(): Boolean
  @DoNotStrip
  @Keep
  abstract fun getCastState(): CastState
  @DoNotStrip
  @Keep
  abstract fun showCastPicker(): Unit
  @DoNotStrip
  @Keep
  abstract fun endCastSession(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getCastDeviceName(): Variant_NullType_String
  @DoNotStrip
  @Keep
  abstract fun onCastStateChange(callback: (state: CastState, deviceName: Variant_NullType_String?) -> Unit): Unit
  /**
   * Private, so only native code reaches it through JNI. The native Func object is passed on
   * unchanged, so it must be usable as the Kotlin callback type that onCastStateChange expects.
   */
  @DoNotStrip
  @Keep
  private fun onCastStateChange_cxx(callback: Func_void_CastState_std__optional_std__variant_nitro__NullType__std__string__) {
    val result = onCastStateChange(callback)
  
  }

  // C++ helpers
  open class CxxPart(
    javaPart: HybridCastSpec
  ): HybridObject.CxxPart(javaPart) {
    external override fun initHybrid(): HybridData
  }

  /**
   * Hands this instance to the new CxxPart, linking the Kotlin object with its native counterpart.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  override fun toString(): String {
    return "[HybridObject Cast]"
  }
}
