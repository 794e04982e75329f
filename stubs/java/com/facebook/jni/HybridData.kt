// Stand-in for fbjni's HybridData: the handle of an object's C++ half. The C++ half does not run here,
// so it holds nothing but whether it was reset.
package com.facebook.jni

class HybridData {
  var isValid: Boolean = true
    private set

  fun resetNative() {
    isValid = false
  }
}
