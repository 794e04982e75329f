package unnamed

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.telrerio.syncbackup.BackupWorker
import expo.modules.kotlin.JsValues
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.reflect.typeOf

/** The module's names for the helpers it holds: the upload client and the local copies of assets. */
typealias CacheStore = ChunkedUploader
typealias ServiceHolder = ChunkedUploader
typealias BackupStorageStore = FileCleanupHelper

fun createCacheStore(): CacheStore? = ChunkedUploader()

fun createBackupStorageStore(context: Context): BackupStorageStore = FileCleanupHelper(context)

fun createBackupStore(context: Context) = BackupStore(context)

/** ChunkedUploader.uploadChunk's outcome (Unit, or a failed kotlin Result) as the Result it is. */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
fun ChunkedUploader.upload(
  source: String,
  length: Long,
  contentType: String?,
  url: String,
  hash: String,
  path: String,
  headers: Map<String, String>,
): Result<Unit> = Result<Unit>(uploadChunk(source, length, contentType, url, hash, path, headers))

/** An error of the backup as the store keeps it: a code and a message. */
class BackupError(val code: String, val message: String?)

/** A thrown error, or an error JS hands in (a message, or a map with code and message). */
fun Any.toBackupError(code: String): BackupError = when (this) {
  is Throwable -> BackupError(code, message ?: toString())
  is Map<*, *> -> BackupError(this["code"]?.toString() ?: code, this["message"]?.toString())
  else -> BackupError(code, toString())
}

fun normalizeOffset(value: Any?): Int = ((value as? Number)?.toInt() ?: 0).coerceAtLeast(0)

/** A JS value converted to the type the caller expects, as the module host converts arguments. */
inline fun <reified T> fromJsValue(value: Any?): T = JsValues.fromJs(value, typeOf<T>()) as T

class TouchAssetsPayload(val assetIds: List<String>, val reason: String, val targetVersion: String?)

class DeletedAssetsPayload(val assetIds: List<String>, val deletionEventId: String, val deletedAt: Long)

class PrepareUploadFilePayload(
  val assetId: String,
  val uri: String,
  val fileName: String,
  val type: String,
  val mimeType: String,
  val createdAt: String?,
  val modifiedAt: String?,
)

class ComputeChecksumPayload(val uri: String)

/** One PUT of a file to an upload URL, with the hash and remote path it is stored under. */
class UploadChunkFile(
  val filePath: String?,
  val fileSize: Long?,
  val mimeType: String?,
  val uploadUrl: String,
  val hash: String,
  val path: String,
  val headers: Map<String, String>,
)

class UploadFilePayload(
  val assetId: String,
  val uri: String,
  val file: UploadChunkFile,
  val maxRetryCount: Long,
  val uploadTokenRefreshApiPath: String,
)

fun parseUploadFilePayload(options: Map<String, Any?>): UploadChunkFile = UploadChunkFile(
  filePath = options["filePath"] as? String,
  fileSize = (options["fileSize"] as? Number)?.toLong(),
  mimeType = options["mimeType"] as? String,
  uploadUrl = options["uploadUrl"] as? String ?: throw IllegalArgumentException("uploadUrl is required"),
  hash = options["hash"] as? String ?: throw IllegalArgumentException("hash is required"),
  path = options["path"] as? String ?: throw IllegalArgumentException("path is required"),
  // Keys and values are converted with String.valueOf.
  headers = (options["headers"] as? Map<*, *>)?.entries?.associate { (k, v) -> k.toString() to v.toString() } ?: emptyMap(),
)

class ScheduleBackgroundBackupPayload(val delayInMilliseconds: Long?, val network: Any?)

class ManualBackupPayload(val assetIds: List<String>)

/** What a scan found on the device, and its numbers. */
class ScanMetrics(val scannedAt: Long, val found: Int)

class ScanState(val prepared: List<AssetRecord>, val metrics: ScanMetrics)

/** Assets to store as pending for a workspace, seen at one time. */
class PendingAssets(val appId: String, val assets: List<AssetRecord>, val seenAt: Long)

/** The JS-given assets, one per id. */
fun prepareScanAssets(assets: List<ScanAssetRecord>, cache: Lazy<CacheStore?>): List<AssetRecord> =
  assets.distinctBy { it.assetId }

/**
 * Scans the device for the settings' media types (photos always; videos and documents by setting)
 * changed after the last scan, page by page, from the media store or the chosen document tree.
 */
fun prepareScanState(store: BackupStore, assets: List<AssetRecord>, now: Long): ScanState {
  val settings = store.settings()
  val types = listOfNotNull(
    "photo",
    "video".takeIf { settings["includeVideos"] == true },
    "document".takeIf { settings["includeDocuments"] == true },
  )
  val pageSize = ((settings["pageSize"] as? Number)?.toInt() ?: 200).coerceIn(1, 500)
  val allowed = (settings["documentAllowedMimeTypes"] as? List<*>)?.filterIsInstance<String>()
  val maxBytes = (settings["documentMaxSizeBytes"] as? Number)?.toLong()
  val treeUri = store.settingsStore.prefs.getString("document_tree_uri", null)
  val scanner = MediaFileQuery(store.context)
  val found = ArrayList<AssetRecord>()
  for (type in types) {
    var offset = 0
    while (true) {
      val page = scanner.queryItems(type, settings.lastScanAt ?: 0L, pageSize, offset, allowed, maxBytes, treeUri)
      found += page
      if (page.size < pageSize) break
      offset += page.size
    }
  }
  return ScanState(found, ScanMetrics(now, found.size + assets.size))
}

/**
 * The scanned assets, with the JS-given ones that changed after the last scan (older ones are already
 * stored), one per id.
 */
fun mergePendingAssets(appId: String, assets: List<AssetRecord>, lastScanAt: Long?, prepared: List<AssetRecord>, now: Long) =
  PendingAssets(appId, (prepared + assets.filter { lastScanAt == null || it.modifiedAt > lastScanAt }).distinctBy { it.assetId }, now)

/** A local file for a content URI: {filePath, isCached}; isCached when it is a copy in the cache. */
fun prepareUploadFile(payload: PrepareUploadFilePayload, context: Context): Map<String, Any?> {
  val (filePath, isCached) = createBackupStorageStore(context).copyToBackup(payload.uri)
  return mapOf("filePath" to filePath, "isCached" to isCached)
}

/**
 * The module's store over BackupDatabase, keyed on the settings' workspace (its appId): assets, runs,
 * scan times, checksums and uploads.
 */
class BackupStore(val context: Context) {
  val settingsStore = SettingsStore(context)
  val database = BackupDatabase(context)
  private val storage = createBackupStorageStore(context)
  private val uploader = ChunkedUploader()
  private val workspaceId: String get() = settings().appId

  fun settings(): BackupSettings = settingsStore.settings()

  /** Runs [block] in one database transaction. */
  fun transaction(block: BackupStore.() -> Unit) {
    val db = database.writableDatabase
    db.beginTransaction()
    try {
      block()
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  fun applyPendingAssets(pending: PendingAssets) {
    if (pending.assets.isNotEmpty()) database.upsertAssets(pending.seenAt, pending.appId, pending.assets)
  }

  fun applyScanCompleted(metrics: ScanMetrics, appId: String) {
    settingsStore.setTime("last_scan_$appId", metrics.scannedAt)
  }

  /** A failed scan is kept as a failed run of type "scan". */
  fun applyScanFailed(error: BackupError, appId: String) {
    val now = System.currentTimeMillis()
    database.insertRun(now, appId, "scan_$now", "scan")
    database.finishRun(appId, "scan_$now", 0, 0, 0, "${error.code}: ${error.message}", now)
  }

  fun assets(offset: Int): List<Map<String, Any?>> =
    database.listPendingAssets(offset + PAGE, workspaceId).drop(offset).map { it.toMap() }

  fun failedAssets(offset: Int): List<Map<String, Any?>> =
    database.listFailedAssets(offset + PAGE, workspaceId).drop(offset).map { it.toMap() }

  /** Puts failed and stalled uploads back to pending: the given ones, or all when none is given. */
  fun resetRetryableAssets(assetIds: List<String>): Map<String, Int> {
    if (assetIds.isEmpty()) return mapOf("updated" to database.resetStalledAssets(workspaceId))
    assetIds.forEach { database.updateAssetStatus(workspaceId, it, "pending", null) }
    return mapOf("updated" to assetIds.size)
  }

  fun updateAssetStatus(assetId: String, state: String, error: BackupError?) {
    database.updateAssetStatus(workspaceId, assetId, state, error?.message)
  }

  fun setLastScanAt(value: Long?) = settingsStore.setTime("last_scan_$workspaceId", value)

  fun setLastDeletionReconcileAt(value: Long?) = settingsStore.setTime("last_deletion_reconcile_$workspaceId", value)

  /** Stamps the assets as seen now, whatever their media type; deleted ones come back as pending. */
  fun touchAssets(payload: TouchAssetsPayload): Map<String, Int> {
    val now = System.currentTimeMillis()
    val updated = listOf("photo", "video", "document").sumOf { database.markAssetsSeen(now, workspaceId, it, payload.assetIds) }
    return mapOf("updated" to updated)
  }

  fun markDeletedAssets(payload: DeletedAssetsPayload): Map<String, Int> {
    payload.assetIds.forEach { database.updateAssetStatus(workspaceId, it, "deleted_local", null) }
    return mapOf("updated" to payload.assetIds.size)
  }

  fun listDeletedAssetIds(offset: Int): List<String> = database.listDeletedAssetIds(500, offset, workspaceId)

  fun backupRuns(offset: Int): List<Map<String, Any?>> = database.listRuns(50, offset, workspaceId).map { it.toMap() }

  fun clearBackupRuns() {
    database.writableDatabase.delete("backup_runs", "workspace_id = ?", arrayOf(workspaceId))
  }

  /** The checksum BackupWorker sends for the file: of a local copy when the URI is a content URI. */
  fun computeChecksum(payload: ComputeChecksumPayload, context: Context): String {
    val (path, isTemporary) = storage.copyToBackup(payload.uri)
    try {
      return DbUtils.fileChecksum(File(path).length(), path)
    } finally {
      if (isTemporary) storage.removeBackup(path)
    }
  }

  /**
   * Uploads one file with one PUT; retryable failures are tried again up to maxRetryCount times. Never
   * throws: resolves {success} or {success: false, error}. Without a filePath the URI's file is used;
   * without an Authorization header the stored token is sent.
   */
  fun uploadFile(payload: UploadFilePayload, context: Context, settingsStore: SettingsStore): Map<String, Any?> {
    val file = payload.file
    var lastError = "Upload failed"
    try {
      val (path, isTemporary) = file.filePath?.let { it to false } ?: storage.copyToBackup(payload.uri)
      val headers = LinkedHashMap(file.headers)
      if ("Authorization" !in headers) {
        settingsStore.secureStore.getSecureString(settingsStore.authorizationKey)?.let { headers["Authorization"] = it }
      }
      try {
        for (attempt in 1..payload.maxRetryCount.coerceAtLeast(1L)) {
          val result = uploader.upload(path, file.fileSize ?: File(path).length(), file.mimeType, file.uploadUrl, file.hash, file.path, headers)
          if (result.isSuccess) return mapOf("success" to true)
          lastError = result.exceptionOrNull()?.message ?: "Upload failed"
          if (!BackupWorker.isRetryable(lastError)) break
        }
      } finally {
        if (isTemporary) storage.removeBackup(path)
      }
    } catch (e: Exception) {
      lastError = e.message ?: "Upload failed"
    }
    return mapOf("success" to false, "error" to lastError)
  }

  fun cancelCurrentUpload() {
    // Only an upload in progress has a call to cancel.
    uploader.activeCall?.cancel()
  }

  fun clearCachedFile(path: String) = storage.removeBackup(path)

  companion object {
    const val PAGE = 100
  }
}

private const val PERIODIC_WORK = "CTSyncBackupWorker"
private const val MANUAL_WORK = "CTSyncBackupManualWorker"

/** Wi-Fi only runs need an unmetered network; others any connection. */
private fun networkConstraints(wifiOnly: Boolean) =
  Constraints.Builder().setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED).build()

/**
 * Enqueues BackupWorker as the unique periodic work "CTSyncBackupWorker": every intervalMinutes (at
 * least 15), exponential backoff from 30 s.
 */
private fun enqueuePeriodic(context: Context, intervalMinutes: Long, wifiOnly: Boolean, delayMs: Long) {
  val request = PeriodicWorkRequestBuilder<BackupWorker>(maxOf(15L, intervalMinutes), TimeUnit.MINUTES)
    .setConstraints(networkConstraints(wifiOnly))
    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30_000L, TimeUnit.MILLISECONDS)
    .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
    .build()
  WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
}

/**
 * After a settings change: the periodic backup runs while backup is enabled and consent is granted,
 * with the settings' interval and Wi-Fi choice; otherwise it is cancelled.
 */
fun scheduleBackup(context: Context, settingsStore: SettingsStore, backupStore: BackupStore, settings: BackupSettings) {
  if (settings["enabled"] == true && settings["privacyConsentGranted"] == true) {
    enqueuePeriodic(context, (settings["intervalMinutes"] as? Number)?.toLong() ?: 15L, settings["wifiOnly"] == true, 0L)
  } else {
    WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK)
  }
}

/** The periodic backup after an optional delay; network "wifi" makes it Wi-Fi only. */
fun scheduleBackgroundBackup(context: Context, payload: ScheduleBackgroundBackupPayload) {
  val settings = createSettingsStore(context).settings()
  enqueuePeriodic(
    context,
    (settings["intervalMinutes"] as? Number)?.toLong() ?: 15L,
    payload.network == "wifi",
    payload.delayInMilliseconds ?: 0L,
  )
}

/**
 * One expedited run of BackupWorker as the unique work "CTSyncBackupManualWorker" (replacing one not
 * yet finished), with input manual = true and runId "manual_<ms>"; Wi-Fi only when the settings say so.
 */
fun scheduleManualBackup(context: Context, payload: ManualBackupPayload) {
  val runId = "manual_${System.currentTimeMillis()}"
  val request = OneTimeWorkRequestBuilder<BackupWorker>()
    .setInputData(workDataOf("manual" to true, "runId" to runId))
    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
    .setConstraints(networkConstraints(createSettingsStore(context).settings()["wifiOnly"] == true))
    .build()
  WorkManager.getInstance(context).enqueueUniqueWork(MANUAL_WORK, ExistingWorkPolicy.REPLACE, request)
}

/** Cancels both the periodic and the manual backup. */
fun cancelBackgroundBackup(context: Context) {
  val workManager = WorkManager.getInstance(context)
  workManager.cancelUniqueWork(PERIODIC_WORK)
  workManager.cancelUniqueWork(MANUAL_WORK)
}
