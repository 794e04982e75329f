/*
 * Declares the contract for an Android Auto media library object that is driven from native code.
 * The kept private methods ending in _cxx are called from the native side with callback wrappers
 * and pass them unchanged to the abstract registration methods that a subclass implements.
 * createCxxPart pairs each instance with a native part, which is set up through the external
 * initHybrid. The library content and the session buttons arrive as JSON strings. The load and
 * search callbacks carry a requestId that resolveRequest later answers with items JSON.
 */
package com.jalderix.nitro.nitroplayer

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise
import org.json.JSONException

abstract class HybridAndroidAutoMediaLibrarySpec: HybridObject() {
  // Entry points invoked from native code
  @DoNotStrip @Keep
  private fun onLoadChildren_cxx(callback: Func_void_std__string_std__string) {
    onLoadChildren(callback)
  }

  @DoNotStrip @Keep
  private fun onPlaybackResumption_cxx(callback: Func_void) {
    onPlaybackResumption(callback)
  }

  @DoNotStrip @Keep
  private fun onSearch_cxx(callback: Func_void_std__string_std__string) {
    onSearch(callback)
  }

  @DoNotStrip @Keep
  private fun onSessionButtonPress_cxx(callback: Func_void_std__string) {
    onSessionButtonPress(callback)
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  open class CxxPart(javaPart: HybridAndroidAutoMediaLibrarySpec): HybridObject.CxxPart(javaPart) {
    override external fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridAndroidAutoMediaLibrarySpec"
  }

  abstract fun setMediaLibrary(libraryJson: String): Promise<Unit>

  abstract fun clearMediaLibrary(): Promise<Unit>

  /**
   * The requestId is the one given to an onLoadChildren or onSearch callback, and itemsJson holds
   * the reply for it.
   */
  abstract fun resolveRequest(requestId: String, itemsJson: String)

  /**
   * Declared so that Java callers can see a JSONException raised on malformed button JSON.
   */
  @Throws(JSONException::class)
  abstract fun setSessionButtons(buttonsJson: String)

  abstract fun onLoadChildren(callback: (parentId: String, requestId: String) -> Unit)

  abstract fun onSearch(callback: (query: String, requestId: String) -> Unit)

  abstract fun onSessionButtonPress(callback: (actionId: String) -> Unit)

  abstract fun onPlaybackResumption(callback: () -> Unit)

  override fun toString(): String {
    return "[HybridObject AndroidAutoMediaLibrary]"
  }
}
