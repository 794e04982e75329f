package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject

/**
 * CTSyncBackup's settings: the settings map ("settings_json"), the API config ("api_config_json"), the
 * document tree URI and the per-workspace scan times in SharedPreferences; the API tokens in the secure
 * store. The module and BackupWorker read the same preferences.
 */
class SettingsStore(context: Context) {
  val prefs: SharedPreferences = context.getSharedPreferences("ct_sync_backup", Context.MODE_PRIVATE)
  val secureStore = SecureTokenStore(context)
  val refreshTokenKey = "refresh_token"
  val authorizationKey = "authorization"

  fun loadSettings(): Map<String, Any?> =
    prefs.getString("settings_json", null)?.let { jsonToMap(JSONObject(it)) } ?: emptyMap()

  /** The settings map, with the scan times of its workspace (its appId). */
  fun settings(): BackupSettings {
    val values = loadSettings()
    val appId = values["workspaceId"]?.toString().orEmpty()
    return BackupSettings(values, timeOf("last_scan_$appId"), timeOf("last_deletion_reconcile_$appId"))
  }

  /** Merges [values] into the stored settings; a null value removes its key. */
  fun update(values: Map<String, Any?>): BackupSettings {
    val merged = LinkedHashMap(loadSettings())
    values.forEach { (key, value) -> if (value == null) merged.remove(key) else merged[key] = value }
    // The upload API keys stand for the stored API config: clearing them clears it and its tokens.
    if (UPLOAD_API_KEYS.any { values.containsKey(it) && values[it] == null }) {
      prefs.edit().remove("api_config_json").apply()
      (secureStore.primary as SharedPreferences).edit().clear().apply()
    }
    prefs.edit().putString("settings_json", JSONObject(merged as Map<*, *>).toString()).apply()
    return settings()
  }

  fun lastScanTime(workspaceId: String): Long? = timeOf("last_scan_$workspaceId")

  fun timeOf(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null

  fun setTime(key: String, value: Long?) {
    if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putLong(key, value).apply()
  }

  fun setDocumentTreeUri(uri: String?) {
    prefs.edit().putString("document_tree_uri", uri).apply()
  }
}

/** The settings as a map, with the workspace's id (appId) and its scan times. */
class BackupSettings(
  values: Map<String, Any?>,
  val lastScanAt: Long?,
  val lastDeletionReconcileAt: Long?,
) : Map<String, Any?> by values {
  val appId: String = values["workspaceId"]?.toString().orEmpty()
}

private fun jsonToMap(json: JSONObject): Map<String, Any?> =
  json.keys().asSequence().associateWith { fromJson(json.get(it)) }

private fun fromJson(value: Any?): Any? = when (value) {
  JSONObject.NULL -> null
  is JSONObject -> jsonToMap(value)
  is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
  else -> value
}

fun createSettingsStore(context: Context) = SettingsStore(context)

/** Runs on the module's IO scope: opens the stored settings. */
fun prepareSettings(store: SettingsStore): BackupSettings = store.settings()

/**
 * Stores the API config for BackupWorker. The refresh token and the Authorization header go to the
 * secure store only; the rest, with the other headers as strings, is saved as "api_config_json".
 * With [persist] the stored config is kept and only the API keys that [config] carries (endpoints named
 * "...Api", carrier, commonHeaders, refreshToken) are merged into it, as a scan payload may carry them.
 */
fun updateApiConfigValues(settingsStore: SettingsStore, config: Map<String, Any?>, persist: Boolean = false) {
  val given = if (persist) config.filterKeys { it.endsWith("Api") || it in MERGED_API_KEYS } else config
  if (persist && given.isEmpty()) return
  // A copy of the config is edited so the caller's map is not modified.
  val copy = LinkedHashMap<String, Any?>()
  if (persist) settingsStore.prefs.getString("api_config_json", null)?.let { copy.putAll(jsonToMap(JSONObject(it))) }
  copy.putAll(given)
  val secure = settingsStore.secureStore
  // The refresh token is taken out of the copy and goes only to the secure store. A non-String
  // value is stored as null.
  val refreshToken = copy.remove("refreshToken")
  if (!persist || given.containsKey("refreshToken")) {
    secure.putSecureString(settingsStore.refreshTokenKey, refreshToken as? String)
  }
  // Header keys and values are stored as strings, null values as "".
  val headers = LinkedHashMap<String, Any?>()
  (copy["commonHeaders"] as? Map<*, *>)?.forEach { (key, value) -> headers[key.toString()] = value?.toString() ?: "" }
  // Only the exact key "Authorization" is moved to the secure store and left out of the JSON.
  val authorization = headers.remove("Authorization") as String?
  if (!persist || given.containsKey("commonHeaders")) {
    secure.putSecureString(settingsStore.authorizationKey, authorization)
  }
  copy["commonHeaders"] = headers
  settingsStore.prefs.edit().putString("api_config_json", JSONObject(copy as Map<*, *>).toString()).apply()
}

private val UPLOAD_API_KEYS = setOf("uploadApiBaseUrl", "uploadPrepareApiPath", "uploadTokenRefreshApiPath", "uploadApiBearerToken")

private val MERGED_API_KEYS = setOf("carrier", "commonHeaders", "refreshToken")

/** The device's side of the backup: the chosen document tree and the device name. */
class DeviceStore(private val context: Context) {
  private val settingsStore = SettingsStore(context)

  fun setDocumentTreeUri(uri: String?) {
    if (!uri.isNullOrEmpty()) {
      try {
        // Flag 1 is the read-grant flag; the grant is released again on clear.
        context.contentResolver.takePersistableUriPermission(Uri.parse(uri), 1)
      } catch (ignored: Exception) {
      }
    }
    settingsStore.setDocumentTreeUri(uri)
  }

  fun clearDocumentTreeUri() {
    // A null or empty stored URI skips the release. The stored value is still cleared below.
    val stored = settingsStore.prefs.getString("document_tree_uri", null)
    if (!stored.isNullOrEmpty()) {
      try {
        // Any failure to release is swallowed so that clearing the setting always goes ahead.
        context.contentResolver.releasePersistableUriPermission(Uri.parse(stored), 1)
      } catch (ignored: Exception) {
      }
    }
    settingsStore.setDocumentTreeUri(null)
  }

  // Falls back to "Android" when the platform reports no model name.
  fun deviceName(context: Context): String = Build.MODEL ?: "Android"
}

fun createDeviceStore(context: Context) = DeviceStore(context)
