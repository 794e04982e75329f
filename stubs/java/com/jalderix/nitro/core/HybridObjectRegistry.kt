// Stand-in for the C++ half of the Nitro modules runtime: its registry of hybrid objects by name, which a
// library's generated autolinking fills when its native library loads. Here the names and the Kotlin classes
// that nitro.json would autolink are listed below, and each object is created when JS first asks for it.
package com.jalderix.nitro.core

object HybridObjectRegistry {
  private val autolinked = mapOf(
    "TrackPlayer" to "com.jalderix.nitro.nitroplayer.HybridTrackPlayer",
    "PlayerQueue" to "com.jalderix.nitro.nitroplayer.HybridPlayerQueue",
    "DownloadManager" to "com.jalderix.nitro.nitroplayer.HybridDownloadManager",
    "Equalizer" to "com.jalderix.nitro.nitroplayer.HybridEqualizer",
    "AudioDevices" to "com.jalderix.nitro.nitroplayer.HybridAudioDevices",
    "Cast" to "com.jalderix.nitro.nitroplayer.HybridCast",
    "AndroidAutoMediaLibrary" to "com.jalderix.nitro.nitroplayer.HybridAndroidAutoMediaLibrary",
  )
  private val constructors = LinkedHashMap<String, () -> HybridObject>()

  @Synchronized
  fun registerHybridObjectConstructor(name: String, constructor: () -> HybridObject) {
    constructors[name] = constructor
  }

  @Synchronized
  fun hasHybridObject(name: String): Boolean = constructors.containsKey(name) || autolinkedClass(name) != null

  /** A new instance of the hybrid object registered as [name], as `NitroModules.createHybridObject(name)` gives JS. */
  @Synchronized
  fun createHybridObject(name: String): HybridObject {
    constructors[name]?.let { return it() }
    val cls = autolinkedClass(name) ?: throw IllegalArgumentException("No hybrid object is registered as '$name'")
    return cls.getDeclaredConstructor().newInstance() as HybridObject
  }

  private fun autolinkedClass(name: String): Class<*>? =
    autolinked[name]?.let { runCatching { Class.forName(it) }.getOrNull() }
}
