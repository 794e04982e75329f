package com.jalderix.nitro.nitroplayer

import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.media.LayoutType
import com.jalderix.nitro.nitroplayer.media.MediaItem
import com.jalderix.nitro.nitroplayer.media.MediaLibrary
import com.jalderix.nitro.nitroplayer.media.NitroPlayerMediaBrowserService
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Android Auto library for JS: the browse tree, children and search results that JS loads on request,
 * the session's custom buttons. The media browser service serves them to Android Auto.
 */
class HybridAndroidAutoMediaLibrary : HybridAndroidAutoMediaLibrarySpec() {
  private val browser = NitroPlayerMediaBrowserService

  /** Removes the listeners this object put on the shared media browser service; JS disposes of it, e.g. when it reloads. */
  private val removals = ArrayList<() -> Unit>()

  override fun dispose() = removals.forEach { it() }

  override fun setMediaLibrary(libraryJson: String): Promise<Unit> = Promise.parallel {
    val json = JSONObject(libraryJson)
    browser.setLibrary(
      MediaLibrary(
        layoutType = LayoutType.valueOf(json.optString("layoutType", "list").uppercase()),
        rootItems = parseItems(json.getJSONArray("rootItems")),
        appName = json.optString("appName").ifEmpty { null },
        appIconUrl = json.optString("appIconUrl").ifEmpty { null },
      ),
    )
  }

  override fun clearMediaLibrary(): Promise<Unit> = Promise.parallel { browser.setLibrary(null) }

  override fun resolveRequest(requestId: String, itemsJson: String) {
    browser.resolve(requestId, parseItems(JSONArray(itemsJson)))
  }

  override fun setSessionButtons(buttonsJson: String) {
    val buttons = JSONArray(buttonsJson)
    browser.setButtons((0 until buttons.length()).map { i ->
      buttons.getJSONObject(i).let { NitroPlayerMediaBrowserService.Button(it.getString("id"), it.getString("title"), it.optString("icon")) }
    })
  }

  override fun onLoadChildren(callback: (parentId: String, requestId: String) -> Unit) {
    browser.loadChildrenCallbacks.add(callback, removals)
  }

  override fun onSearch(callback: (query: String, requestId: String) -> Unit) {
    browser.searchCallbacks.add(callback, removals)
  }

  override fun onSessionButtonPress(callback: (actionId: String) -> Unit) {
    browser.buttonCallbacks.add(callback, removals)
  }

  override fun onPlaybackResumption(callback: () -> Unit) {
    browser.resumptionCallbacks.add(callback, removals)
  }

  /** A folder without "children" has them loaded on demand. */
  private fun parseItems(items: JSONArray): List<MediaItem> = (0 until items.length()).map { i ->
    val item = items.getJSONObject(i)
    MediaItem(
      id = item.getString("id"),
      title = item.getString("title"),
      subtitle = item.optString("subtitle").ifEmpty { null },
      iconUrl = item.optString("iconUrl").ifEmpty { null },
      isPlayable = item.optBoolean("isPlayable", false),
      children = item.optJSONArray("children")?.let { parseItems(it) },
    )
  }
}
