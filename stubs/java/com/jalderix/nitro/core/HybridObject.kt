// Stand-in for the Nitro modules core runtime's HybridObject: the base of every hybrid object. Its C++ half
// (CxxPart, bound through fbjni) does not run here, so initHybrid is never called.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  open fun createCxxPart(): CxxPart = throw UnsupportedOperationException("The C++ half of ${javaClass.simpleName} does not run here")

  abstract class CxxPart(val javaPart: HybridObject) {
    abstract fun initHybrid(): HybridData
  }

  /** The extra native memory the object holds, which the JS garbage collector is told about. */
  open val memorySize: Long get() = 0L

  /** Called when JS drops its last reference to the object. */
  open fun dispose() {}
}
