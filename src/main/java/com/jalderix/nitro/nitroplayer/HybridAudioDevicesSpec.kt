/*
 * Declares the contract for an audio-device object backed by native code. Subclasses list the
 * devices and switch output through a promise-returning setter. createCxxPart links each instance
 * to a native part.
 */
package com.jalderix.nitro.nitroplayer

import com.facebook.jni.HybridData
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

abstract class HybridAudioDevicesSpec: HybridObject() {
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  open class CxxPart(javaPart: HybridAudioDevicesSpec): HybridObject.CxxPart(javaPart) {
    override external fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridAudioDevicesSpec"
  }

  /**
   * A subclass supplies the current device list each time this is read.
   */
  abstract val audioDevices: Array<TAudioDevice>

  abstract fun setAudioDevice(deviceId: Double): Promise<Unit>

  override fun toString(): String {
    return "[HybridObject AudioDevices]"
  }
}
