/*
 * Exposes asynchronous JavaScript functions under the name CTSyncBackup that read and change
 * backup settings, record scanned media assets and their states, prepare and upload files, and
 * schedule background or manual backups. Each function reads its loosely typed map argument,
 * throws IllegalArgumentException for missing required keys, and delegates to device, backup,
 * settings, storage and cache stores that are created lazily on first use. Most functions do their
 * work in the call and resolve their promise inline. initialize and scanMediaAssets instead run on
 * a module-owned IO coroutine scope, which is cancelled when the module is destroyed. Companion
 * helpers parse asset lists, coerce values to trimmed strings or longs, gate device information
 * behind a stored privacy consent flag, and check for Wi-Fi.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CTSyncBackupModule : Module() {
  /**
   * With a SupervisorJob, a failure in one launched coroutine does not cancel its siblings or the
   * scope. Cancelling this job in OnDestroy stops all of them together.
   */
  private val scopeJob = SupervisorJob()
  private val scope = CoroutineScope(Dispatchers.IO + scopeJob)
  /**
   * Each store is built on the first read of its lazy value, so constructing the module touches no
   * storage. That first read needs reactContext and throws if no React context is present.
   */
  private val deviceLazy: Lazy<DeviceStore> = lazy { createDeviceStore(reactContext) }
  private val backupLazy: Lazy<BackupStore> = lazy { createBackupStore(reactContext) }
  private val settingsLazy: Lazy<SettingsStore> = lazy { createSettingsStore(reactContext) }
  private val storageLazy: Lazy<BackupStorageStore> = lazy { createBackupStorageStore(reactContext) }
  /**
   * The cache store may be null, and the Lazy itself, not its value, is handed to
   * prepareScanAssets.
   */
  private val cacheLazy: Lazy<CacheStore?> = lazy { createCacheStore() }

  val settingsStore: SettingsStore
    get() = settingsLazy.value

  override fun definition() = ModuleDefinition {
    Name("CTSyncBackup")

    // prepareSettings runs off the calling thread on the IO scope, and its result is what the
    // promise resolves with.
    AsyncFunction("initialize") { promise: Promise ->
      scope.launch {
        promise.resolve(prepareSettings(settingsStore))
      }
    }

    AsyncFunction("getSettings") { promise: Promise ->
      promise.resolve(settingsStore.settings())
    }

    // update returns the sanitized settings, and those, not the raw input map, are what
    // scheduleBackup receives.
    AsyncFunction("updateSettings") { settings: Map<String, Any?>, promise: Promise ->
      val sanitized = settingsStore.update(settings)
      scheduleBackup(reactContext, settingsStore, backupLazy.value, sanitized)
      promise.resolve(null)
    }

    AsyncFunction("updateApiConfig") { config: Map<String, Any?>, promise: Promise ->
      updateApiConfigValues(settingsStore, config)
      promise.resolve(null)
    }

    // The four upload API keys are cleared by writing nulls through the regular update path.
    AsyncFunction("clearApiConfig") { promise: Promise ->
      settingsStore.update(
        mapOf(
          "uploadApiBaseUrl" to null,
          "uploadPrepareApiPath" to null,
          "uploadTokenRefreshApiPath" to null,
          "uploadApiBearerToken" to null,
        ),
      )
      promise.resolve(null)
    }

    AsyncFunction("setDocumentTreeUri") { options: Map<String, Any?>, promise: Promise ->
      deviceLazy.value.setDocumentTreeUri(options["treeUri"]?.toString())
      promise.resolve(null)
    }

    AsyncFunction("clearDocumentTreeUri") { promise: Promise ->
      deviceLazy.value.clearDocumentTreeUri()
      promise.resolve(null)
    }

    AsyncFunction("scanMediaAssets") { payload: Map<String, Any?>, promise: Promise ->
      val appId = payload["appId"] ?: throw IllegalArgumentException("appId is required")
      val assetsResult = parseAssets(this@CTSyncBackupModule, payload["assets"])

      scope.launch {
        try {
          updateApiConfigValues(settingsStore, payload, persist = true)
          // The timestamp is taken before prepareSettings and asset preparation so that the scan
          // state and the merge share the same instant.
          val scanNow = System.currentTimeMillis()
          prepareSettings(settingsStore)
          val assets = prepareScanAssets(assetsResult.assets, cacheLazy)
          val scanState = prepareScanState(backupLazy.value, assets, scanNow)
          val backupStoreState = backupLazy.value
          // Merging pending assets and marking the scan complete happen in one transaction. appId
          // is read from the store's settings, while lastScanAt is read from the transaction
          // receiver's settings.
          backupStoreState.transaction {
            applyPendingAssets(mergePendingAssets(backupStoreState.settings().appId, assets, this.settings().lastScanAt, scanState.prepared, scanNow))
            applyScanCompleted(scanState.metrics, appId.toString())
          }
          promise.resolve(null)
        } catch (error: Throwable) {
          // Any throwable from config update, preparation or the transaction is converted with
          // scan_failed as its fallback code. It is recorded against the JavaScript-supplied appId
          // in a separate transaction, and the promise is then rejected with the same code.
          val backupError = error.toBackupError("scan_failed")
          backupLazy.value.transaction {
            applyScanFailed(backupError, appId.toString())
          }
          promise.reject("scan_failed", error.message, error)
        }
      }
    }

    AsyncFunction("upsertAssets") { options: Map<String, Any?>, promise: Promise ->
      val currentSettings = settingsStore.settings()
      val nowMs = System.currentTimeMillis()
      val prepared = prepareScanAssets(parseAssets(this@CTSyncBackupModule, options["assets"]).assets, cacheLazy)
      backupLazy.value.transaction {
        // Unlike a scan, no prepared scan state is merged here, hence the empty list.
        applyPendingAssets(mergePendingAssets(currentSettings.appId, prepared, currentSettings.lastScanAt, emptyList(), nowMs))
      }
      scheduleBackup(reactContext, settingsStore, backupLazy.value, currentSettings)
      promise.resolve(null)
    }

    AsyncFunction("getPendingAssets") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.assets(normalizeOffset(options["offset"])))
    }

    // Of the options, only verificationMismatch is read. Only a Boolean true, not the string
    // "true", clears lastVerificationAt and reschedules using the settings that update returns.
    AsyncFunction("resetRetryableAssets") { options: Map<String, Any?>, promise: Promise ->
      val reset = backupLazy.value.resetRetryableAssets(emptyList())
      if (options["verificationMismatch"] == true) {
        scheduleBackup(
          reactContext,
          settingsStore,
          backupLazy.value,
          settingsStore.update(
            mapOf("lastVerificationAt" to null),
          ),
        )
      }
      // The promise resolves with whatever resetRetryableAssets returned, whether or not a
      // reschedule happened.
      promise.resolve(reset)
    }

    AsyncFunction("updateAssetStatus") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.updateAssetStatus(
        assetId = options["assetId"]?.toString() ?: throw IllegalArgumentException("assetId is required"),
        state = options["state"]?.toString() ?: throw IllegalArgumentException("state is required"),
        error = options["error"]?.toBackupError("asset_failed"),
      )
      promise.resolve(null)
    }

    AsyncFunction("getLastScanTime") { _: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.settings()?.lastScanAt)
    }

    AsyncFunction("setLastScanTime") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.setLastScanAt(
        options["lastScanAt"]?.takeIf { it.toString().isNotEmpty() }?.let {
          it.asLongOrNull() ?: throw IllegalArgumentException("Last scan time is invalid.")
        },
      )
      promise.resolve(null)
    }

    AsyncFunction("getLastDeletionReconcileTime") { _: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.settings()?.lastDeletionReconcileAt)
    }

    AsyncFunction("setLastDeletionReconcileTime") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.setLastDeletionReconcileAt(
        options["lastDeletionReconcileAt"]?.takeIf { it.toString().isNotEmpty() }?.let {
          it.asLongOrNull() ?: throw IllegalArgumentException("Last deletion reconcile time is invalid.")
        },
      )
      promise.resolve(null)
    }

    AsyncFunction("touchAssets") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.touchAssets(
        TouchAssetsPayload(
          assetIds = fromJsValue(options["assetIds"]),
          reason = options["reason"]?.toString() ?: throw IllegalArgumentException("reason is required"),
          targetVersion = options["targetVersion"] as? String,
        ),
      )
      promise.resolve(null)
    }

    AsyncFunction("markDeletedAssets") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.markDeletedAssets(
        DeletedAssetsPayload(
          assetIds = fromJsValue(options["assetIds"]),
          deletionEventId = options["deletionEventId"]?.toString() ?: throw IllegalArgumentException("deletionEventId is required"),
          deletedAt = options["deletedAt"].asLongOrNull() ?: throw IllegalArgumentException("deletedAt is required"),
        ),
      )
      promise.resolve(null)
    }

    AsyncFunction("getDeletedAssetIds") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.listDeletedAssetIds(normalizeOffset(options["offset"])))
    }

    // Only assetId and uri are required. A missing fileName, type or mimeType falls back to
    // "unknown", "image" or "application/octet-stream", and absent timestamps stay null.
    AsyncFunction("prepareUploadFile") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(
        prepareUploadFile(
          PrepareUploadFilePayload(
            assetId = options["assetId"]?.toString() ?: throw IllegalArgumentException("assetId is required"),
            uri = options["uri"]?.toString() ?: throw IllegalArgumentException("uri is required"),
            fileName = options["fileName"]?.toString() ?: "unknown",
            type = options["type"]?.toString() ?: "image",
            mimeType = options["mimeType"]?.toString() ?: "application/octet-stream",
            createdAt = options["createdAt"]?.toString(),
            modifiedAt = options["modifiedAt"]?.toString(),
          ),
          reactContext,
        ),
      )
    }

    AsyncFunction("computeChecksum") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(
        backupLazy.value.computeChecksum(
          ComputeChecksumPayload(
            uri = options["uri"]?.toString() ?: throw IllegalArgumentException("uri is required"),
          ),
          reactContext,
        ),
      )
    }

    AsyncFunction("uploadFile") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(
        backupLazy.value.uploadFile(
          UploadFilePayload(
            assetId = options["assetId"]?.toString() ?: throw IllegalArgumentException("assetId is required"),
            uri = options["uri"]?.toString() ?: throw IllegalArgumentException("uri is required"),
            file = parseUploadFilePayload(options),
            maxRetryCount = options["maxRetryCount"].asLongOrNull() ?: 3L,
            uploadTokenRefreshApiPath = options["uploadTokenRefreshApiPath"]?.toString() ?: throw IllegalArgumentException("uploadTokenRefreshApiPath is required"),
          ),
          reactContext,
          settingsStore,
        ),
      )
    }

    AsyncFunction("cancelCurrentUpload") { promise: Promise ->
      backupLazy.value.cancelCurrentUpload()
      promise.resolve(null)
    }

    AsyncFunction("clearCachedFile") { options: Map<String, Any?>, promise: Promise ->
      backupLazy.value.clearCachedFile(fromJsValue(options["uri"]))
      promise.resolve(null)
    }

    AsyncFunction("getDeviceName") { promise: Promise ->
      if (!isPrivacyConsentGranted(this@CTSyncBackupModule, promise)) {
        return@AsyncFunction
      }
      // Any failure while reading the name is reported as ERR_GET_DEVICE_NAME.
      try {
        promise.resolve(deviceLazy.value.deviceName(reactContext))
      } catch (error: Throwable) {
        promise.reject("ERR_GET_DEVICE_NAME", "Could not read device name", error)
      }
    }

    AsyncFunction("getBackupRuns") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.backupRuns(normalizeOffset(options["offset"])))
    }

    AsyncFunction("clearBackupRuns") { _: Map<String, Any?>, promise: Promise ->
      backupLazy.value.clearBackupRuns()
      promise.resolve(null)
    }

    AsyncFunction("getFailedAssets") { options: Map<String, Any?>, promise: Promise ->
      promise.resolve(backupLazy.value.failedAssets(normalizeOffset(options["offset"])))
    }

    AsyncFunction("scheduleBackgroundBackup") { options: Map<String, Any?>, promise: Promise ->
      scheduleBackgroundBackup(
        reactContext,
        ScheduleBackgroundBackupPayload(
          delayInMilliseconds = options["delayInMilliseconds"].asLongOrNull(),
          network = options["network"],
        ),
      )
      promise.resolve(null)
    }

    AsyncFunction("scheduleManualBackup") { options: Map<String, Any?>, promise: Promise ->
      scheduleManualBackup(
        reactContext,
        ManualBackupPayload(
          assetIds = fromJsValue(options["assetIds"]),
        ),
      )
      promise.resolve(null)
    }

    AsyncFunction("cancelBackgroundBackup") { promise: Promise ->
      cancelBackgroundBackup(reactContext)
      promise.resolve(null)
    }

    AsyncFunction("isWifiConnected") { promise: Promise ->
      promise.resolve(isOnWifi(reactContext))
    }

    // Cancelling the job cancels any initialize or scan coroutine still running on scope.
    OnDestroy { scopeJob.cancel() }
  }

  /**
   * requireNotNull throws IllegalArgumentException when no React context is available. Every store
   * factory and platform call in this module goes through this getter.
   */
  val reactContext: ReactApplicationContext
    get() = requireNotNull(appContext.reactContext)

  companion object {
    private fun isPrivacyConsentGranted(
      module: CTSyncBackupModule,
      promise: Promise,
    ): Boolean {
      // Only a stored Boolean true counts as consent. A missing value, false or the string "true"
      // all lead to a PRIVACY_CONSENT_REQUIRED rejection.
      if (module.settingsStore.settings()["privacyConsentGranted"] == true) {
        return true
      }
      promise.reject("PRIVACY_CONSENT_REQUIRED", "Privacy consent is required before accessing backup device information", null)
      return false
    }

    private fun isOnWifi(context: ReactApplicationContext): Boolean {
      val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      // Returns false when there is no active network or it reports no capabilities. Otherwise it
      // returns true exactly when the active network has Wi-Fi transport, whatever other
      // transports it also lists.
      val activeNetwork = manager.activeNetwork ?: return false
      val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
      return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    // skipped tallies the entries rejected by parseAssets; assets holds the accepted records in
    // input order.
    private data class AssetScanResult(
      val skipped: Int,
      val assets: List<ScanAssetRecord>,
    )

    // Entries that are not maps or miss a required field are counted as skipped.
    private fun parseAssets(module: CTSyncBackupModule, value: Any?): AssetScanResult {
      /**
       * A value that is not a list throws IllegalArgumentException with "assets is required". An
       * empty list yields no assets and zero skipped.
       */
      val list = requireNotNull(value as? List<*>) { "assets is required" }
      val assets = ArrayList<ScanAssetRecord>()
      var skipped = 0
      list.forEach {
        // Each failed check returns only from the forEach lambda, so parsing moves on to the next
        // entry.
        val record = it as? Map<*, *> ?: run {
          skipped += 1
          return@forEach
        }
        val assetId = record.toTrimmedString("assetId")  ?: run {
          skipped += 1
          return@forEach
        }
        val uri = record.toTrimmedString("uri") ?: run {
          skipped += 1
          return@forEach
        }
        val fileName = record.toTrimmedString("fileName") ?: run {
          skipped += 1
          return@forEach
        }
        val mediaType = record.toTrimmedString("mediaType") ?: run {
          skipped += 1
          return@forEach
        }
        // Size and timestamps go through asLongOrNull, so 1024.9 becomes 1024, while the string
        // "1024.9" causes the entry to be skipped.
        val fileSize = record["fileSize"].asLongOrNull() ?: run {
          skipped += 1
          return@forEach
        }
        val createdAt = record["createdAt"].asLongOrNull() ?: run {
          skipped += 1
          return@forEach
        }
        val modifiedAt = record["modifiedAt"].asLongOrNull() ?: run {
          skipped += 1
          return@forEach
        }
        // mimeType is optional and may be null; width and height are always left null here.
        assets.add(
          ScanAssetRecord(
            assetId = assetId,
            uri = uri,
            fileName = fileName,
            fileSize = fileSize,
            mimeType = record.toTrimmedString("mimeType"),
            createdAt = createdAt,
            modifiedAt = modifiedAt,
            mediaType = mediaType,
            width = null,
            height = null,
          ),
        )
      }
      return AssetScanResult(
        skipped = skipped,
        assets = assets,
      )
    }

    private fun Map<*, *>.toTrimmedString(key: String): String? {
      val value = this[key]
      // Strings are used as they are and numbers via toString, so 42 gives "42" and 42.0 gives
      // "42.0". Booleans, maps and null return null.
      val stringValue = when (value) {
        is String -> value
        is Number -> value.toString()
        else -> return null
      }
      // A blank result such as "   " becomes null, so it counts as missing.
      return stringValue.trim()
        .takeIf { it.isNotEmpty() }
    }

    // Numbers are truncated toward zero by toLong. Strings must be exact integer text with no
    // spaces, so " 7" and "7.0" both give null.
    private fun Any?.asLongOrNull(): Long? =
      when (this) {
        is Number -> toLong()
        is String -> this.toLongOrNull()
        else -> null
      }
  }
}
