/*
 * Loads the NitroPlayer native library at most once per process on success. The didLoad flag makes
 * later calls return early. If loading fails, the error is logged and thrown again, and the flag
 * stays false so a later call tries again.
 */
package com.jalderix.nitro.nitroplayer

import android.util.Log
import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
class NitroPlayerOnLoad {
  companion object {
    private const val TAG = "NitroPlayerOnLoad"
    private var didLoad = false

    /**
     * Initializes the native part of "NitroPlayer".
     * This method is idempotent and can be called more than once.
     */
    @JvmStatic
    fun initializeNative() {
      if (didLoad) return
      try {
        Log.i(
          TAG,
          "Loading NitroPlayer C++ library..."
        )
        // The name must match the library built by the native build; a mismatch fails here.
        System.loadLibrary("NitroPlayer")
        Log.i(
          TAG,
          "Successfully loaded NitroPlayer C++ library!"
        )
        didLoad = true
      } catch (e: Error) {
        Log.e(
          TAG,
          "Failed to load NitroPlayer C++ library! " + "Is it properly installed and linked? " + "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)",
          e
        )
        // The error is rethrown, so callers still see the failure after it has been logged.
        throw e
      }
    }
  }
}
