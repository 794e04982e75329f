/*
 * Runs one media backup pass as a WorkManager coroutine job. It checks consent and the enabled
 * flag, promotes itself to a foreground data-sync job, and builds an UploadConfig from stored JSON
 * plus tokens from the secure store. It then scans local media page by page into the local
 * database and, when due, reconciles deletions. Finally it uploads the pending assets one at a
 * time. Uploads take one of two paths: uploadPrepared, which calls prepare for each asset and then
 * uploads to the returned URL, or uploadSigned, which uses a single UploadAuth fetched before the
 * upload loop. Each run is opened with insertRun and closed with finishRun, and it is mirrored
 * remotely by finishRemoteRun whenever a remote run id was obtained.
 */
package com.telrerio.syncbackup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AssetRecord
import unnamed.BackupDatabase
import unnamed.FileCleanupHelper
import unnamed.MediaFileQuery
import unnamed.ServiceHolder
import unnamed.SettingsStore
import unnamed.UploadApi
import unnamed.UploadAuth
import unnamed.UploadConfig
import unnamed.UploadResult
import unnamed.DbUtils.fileChecksum
import unnamed.parseApiEndpoint
import unnamed.toHeaderMap
import unnamed.upload

/**
 * Every collaborator except prefStore is created lazily, so an early return from doWork never
 * constructs the ones it did not touch.
 */
class BackupWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    /**
     * Created eagerly because doWork reads settings before doing anything else.
     */
    val prefStore = SettingsStore(appContext)
    /**
     * Local store for run rows and per-asset status, read and written throughout doWork and
     * reconcileDeletions.
     */
    val logRepo by lazy { BackupDatabase(appContext) }
    private val assetScanner by lazy { MediaFileQuery(appContext) }
    /**
     * Supplies copyToBackup and removeBackup, which stage each asset as a local file for
     * checksumming and uploading.
     */
    val runRepo by lazy { FileCleanupHelper(appContext) }
    /**
     * Used only as the receiver of the upload extension call in both upload paths.
     */
    private val uploader by lazy { ServiceHolder() }
    val apiClient by lazy { UploadApi() }

    /**
     * Returns failure for missing consent, a disabled automatic run, a missing API config, a
     * missing deviceId when startRunApi is set, or a failed remote run start. Scan and upload
     * problems are recorded in the run log and still return success.
     */
    override suspend fun doWork(): Result {
        val manual = inputData.getBoolean("manual", false)
        val settings = prefStore.loadSettings()
        // Only a stored Boolean true counts; a missing value or a non-Boolean value fails the run.
        val privacyConsentGranted = settings["privacyConsentGranted"] as? Boolean == true
        if (!privacyConsentGranted) {
            return Result.failure()
        }
        val enabled = settings["enabled"] as? Boolean ?: false
        // A manual run bypasses the enabled flag but never the consent check.
        if (!enabled && !manual) {
            return Result.failure()
        }

        // A caller-supplied runId wins; otherwise the id is built from the trigger prefix and the
        // current millis, such as "auto_<millis>".
        val runId = inputData.getString("runId")
            ?: if (manual) "manual_${System.currentTimeMillis()}" else "auto_${System.currentTimeMillis()}"
        val triggerSource = if (manual) "manual" else "auto"
        val runStartedAt = System.currentTimeMillis()

        val noty = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent, and it has to exist before the foreground
        // notification is posted on it.
        if (noty.getNotificationChannel("ct_sync_backup") == null) {
            noty.createNotificationChannel(
                NotificationChannel("ct_sync_backup", "Backup", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The generated runId is never empty, so the middle branch is reached only when a manual
        // request passes an empty runId string.
        val notyTxt = when {
            manual && runId.isNotEmpty() -> "Manual backup $runId"
            manual -> "Manual backup running"
            else -> "Automatic backup running"
        }
        val foreNoty = NotificationCompat.Builder(applicationContext, "ct_sync_backup")
            .setContentTitle("Backup in progress")
            .setContentText(notyTxt)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .build()
        // Promotes the worker to a data-sync foreground job before any long scan or upload starts.
        setForeground(
            ForegroundInfo(
                9301, foreNoty, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        )

        val workspaceId = settings["workspaceId"]?.toString()
        // With no workspace, only manual runs are logged, under "unknown"; success is returned so
        // the job is not retried.
        if (workspaceId.isNullOrEmpty()) {
            if (manual) {
                logRepo.insertRun(runStartedAt, "unknown", runId, triggerSource)
                logRepo.finishRun("unknown", runId, 0, 0, 0, "Missing workspaceId", System.currentTimeMillis())
            }
            return Result.success()
        }
        // The run row is inserted before config validation so that every later finishRun call has
        // a row to close.
        logRepo.insertRun(runStartedAt, workspaceId, runId, triggerSource)

        val secureTokens = prefStore.secureStore
        val apiConfigJson = prefStore.prefs.getString("api_config_json", null)
        // The stored config is overlaid with the refresh token and the Authorization header from
        // the secure store. Any exception while parsing makes the config null, which ends the run
        // as "Missing API config".
        val runApiConfig = apiConfigJson?.let { json ->
            try {
                val rawConfig = JSONObject(json)
                val refreshToken = secureTokens.getSecureString(prefStore.refreshTokenKey)
                if (refreshToken != null) rawConfig.put("refreshToken", refreshToken)
                // An existing commonHeaders object is modified in place and written back; when it
                // is absent, a new object is created.
                val headers = rawConfig.optJSONObject("commonHeaders") ?: JSONObject()
                val authToken = secureTokens.getSecureString(prefStore.authorizationKey)
                if (authToken != null) headers.put("Authorization", authToken)
                rawConfig.put("commonHeaders", headers)
                rawConfig
            } catch (e: Exception) {
                null
            }
        }
        val apiConfig = if (runApiConfig != null) {
            val createUploadAuthJson = runApiConfig.optJSONObject("createUploadAuthApi")
            val uploadWithSignatureJson = runApiConfig.optJSONObject("uploadWithSignatureApi")
            val startRunJson = runApiConfig.optJSONObject("startRunApi")
            val finishRunJson = runApiConfig.optJSONObject("finishRunApi")
            val upsertScanJson = runApiConfig.optJSONObject("upsertScanApi")
            val prepareUploadJson = runApiConfig.optJSONObject("prepareUploadApi")
            val failAssetJson = runApiConfig.optJSONObject("failAssetApi")
            val markLocalDeletedJson = runApiConfig.optJSONObject("markLocalDeletedApi")
            // The legacy key failedAssetsApi is used only when listAssetsApi is absent.
            val listAssetsJson = runApiConfig.optJSONObject("listAssetsApi")
                ?: runApiConfig.optJSONObject("failedAssetsApi")
            val refreshTokenJson = runApiConfig.optJSONObject("refreshTokenApi")
            // Either the signature flow or the full run flow has to be configured.
            if (createUploadAuthJson != null && uploadWithSignatureJson != null ||
                startRunJson != null && finishRunJson != null && upsertScanJson != null &&
                prepareUploadJson != null && failAssetJson != null
            ) {
                val headersJson = runApiConfig.optJSONObject("commonHeaders")
                val headers = if (headersJson != null) toHeaderMap(headersJson) else emptyMap()
                val carrier = runApiConfig.optInt("carrier", 0)
                val createUploadAuthApi = createUploadAuthJson?.let { parseApiEndpoint(it) }
                val uploadWithSignatureApi = uploadWithSignatureJson?.let { parseApiEndpoint(it) }
                val startRunApi = startRunJson?.let { parseApiEndpoint(it) }
                val finishRunApi = finishRunJson?.let { parseApiEndpoint(it) }
                val upsertScanApi = upsertScanJson?.let { parseApiEndpoint(it) }
                val prepareUploadApi = prepareUploadJson?.let { parseApiEndpoint(it) }
                val failAssetApi = failAssetJson?.let { parseApiEndpoint(it) }
                val markLocalDeletedApi = markLocalDeletedJson?.let { parseApiEndpoint(it) }
                val listAssetsApi = listAssetsJson?.let { parseApiEndpoint(it) }
                val refreshTokenApi = refreshTokenJson?.let { parseApiEndpoint(it) }
                // optString yields an empty string for a missing key, and takeIf below turns that
                // into null.
                val refreshToken = runApiConfig.optString("refreshToken")
                UploadConfig(
                    createUploadAuthApi,
                    uploadWithSignatureApi,
                    startRunApi,
                    finishRunApi,
                    upsertScanApi,
                    prepareUploadApi,
                    failAssetApi,
                    markLocalDeletedApi,
                    listAssetsApi,
                    refreshTokenApi,
                    refreshToken.takeIf { it.isNotEmpty() },
                    LinkedHashMap(headers),
                    carrier
                )
            } else {
                null
            }
        } else {
            null
        }
        // Reached when no JSON was stored, the JSON failed to parse, or neither endpoint group was
        // complete.
        if (apiConfig == null) {
            logRepo.finishRun(workspaceId, runId, 0, 0, 0, "Missing API config", System.currentTimeMillis())
            return Result.failure()
        }
        val startRunApi = apiConfig.startRunApi

        val includeVideos = settings["includeVideos"] as? Boolean ?: false
        val includeDocuments = settings["includeDocuments"] as? Boolean ?: false
        // The page size defaults to 200 and is clamped to 1..500; for example, 0 becomes 1 and
        // 1000 becomes 500.
        val scanPageSize = ((settings["pageSize"] as? Number)?.toInt() ?: 200).coerceIn(1, 500)

        // Null when unset; it is passed straight to queryItems together with the MIME list.
        val max = (settings["documentMaxSizeBytes"] as? Number)?.toLong()
        // The setting may be a List or a JSONArray; non-string entries are dropped, and any other
        // type yields null.
        val allowed = settings["documentAllowedMimeTypes"]?.let { value ->
            when (value) {
                is List<*> -> value.filterIsInstance<String>()
                is JSONArray -> (0 until value.length()).mapNotNull { value.optString(it, null) }
                else -> null
            }
        }
        val maxRetries = (settings["maxUploadRetries"] as? Number)?.toInt() ?: 3
        val retryDelay = (settings["retryDelayMs"] as? Number)?.toLong() ?: 1000L
        // Kept as a string; uploadSigned parses it to a Long when it builds the request body.
        val pk = settings["folderId"]?.toString()
        val deviceId = settings["deviceId"]?.toString()
        val deviceName = settings["deviceName"] as? String ?: "Android"
        val rootName = settings["remoteRootName"] as? String ?: "Auto Backup"
        val treeUri = prefStore.prefs.getString("document_tree_uri", null)

        // A remote run is opened only when startRunApi is configured, and that path needs a
        // deviceId.
        val runPk: Long? = if (startRunApi != null) {
            if (deviceId.isNullOrEmpty()) {
                logRepo.finishRun(workspaceId, runId, 0, 0, 0, "Missing deviceId", System.currentTimeMillis())
                return Result.failure()
            }
            try {
                val reg = apiClient.startRemoteRun(apiConfig, deviceId, triggerSource, runId)
                // The id is looked for in data.run, then in a top-level run, then in data itself,
                // with "id" falling back to "run_pk". For example, {"data":{"run":{"id":42}}}
                // gives 42, and a value of 0 gives null.
                val data = reg.optJSONObject("data") ?: reg
                val run = data.optJSONObject("run") ?: reg.optJSONObject("run") ?: data
                run.optLong("id", run.optLong("run_pk", 0L)).takeIf { it > 0L }
            } catch (e: Exception) {
                // A failed remote start ends the run with failure, after the error message is
                // logged locally.
                logRepo.finishRun(workspaceId, runId, 0, 0, 0, e.message, System.currentTimeMillis())
                return Result.failure()
            }
        } else {
            null
        }

        var remoteNames: List<String> = emptyList()
        if (apiConfig.listAssetsApi != null && !deviceId.isNullOrEmpty()) {
            try {
                // Any error leaves remoteNames empty, which disables the full-rescan check below.
                remoteNames = apiClient.fetchRemoteAssetIds(apiConfig, deviceId)
            } catch (e: Exception) {
                // The remote list is optional; scan incrementally without it.
            }
        }
        // The local id set is loaded only when there is a remote list to compare it against.
        val knownNames = if (remoteNames.isNotEmpty()) {
            // Loads every local record of the workspace. Their ids decide whether the remote list
            // is fully known locally.
            logRepo.loadAssets(Int.MAX_VALUE, workspaceId).map { it.id }.toSet()
        } else {
            emptySet()
        }
        // A remote asset that is not known locally forces a full rescan.
        val forceFullScan = remoteNames.isNotEmpty() && remoteNames.any { it !in knownNames }
        // The same timestamp stamps the upserted assets and becomes the stored last scan time.
        val now = System.currentTimeMillis()
        // An incremental scan starts from the stored last scan time; a forced full scan, or having
        // no stored time, starts from 0.
        val minCaptureDate = (if (!forceFullScan) prefStore.lastScanTime(workspaceId) else null) ?: 0L

        // Photos are always scanned; documents are scanned for upload but are not part of deletion
        // reconciliation.
        val types = ArrayList<String>().apply {
            add("photo")
            if (includeVideos) add("video")
            if (includeDocuments) add("document")
        }

        var queued = 0
        var uploaded = 0
        var skipped = 0
        var failed = 0
        var uploadedBytes = 0L
        try {
            for (type in types) {
                // Each media type pages independently from offset 0.
                var currentOffset = 0
                while (true) {
                    val assetNameIndex = assetScanner.queryItems(
                        type,
                        minCaptureDate,
                        scanPageSize,
                        currentOffset,
                        allowed,
                        max,
                        treeUri
                    )
                    if (assetNameIndex.isEmpty()) {
                        break
                    }
                    // Counts every item returned by the scan pages, including ones already present
                    // in the local database.
                    queued += assetNameIndex.size
                    logRepo.upsertAssets(now, workspaceId, assetNameIndex)
                    // A failure to upsert scan results ends the whole run. It is recorded locally
                    // with only the queued count, it is marked failed remotely on a best-effort
                    // basis, and success is returned.
                    if (apiConfig.upsertScanApi != null && !deviceId.isNullOrEmpty()) {
                        try {
                            apiClient.upsertScannedAssets(apiConfig, deviceId, runPk, assetNameIndex)
                        } catch (e: Exception) {
                            val message = e.message
                            logRepo.finishRun(workspaceId, runId, queued, 0, 0, message, System.currentTimeMillis())
                            if (runPk != null) {
                                try {
                                    apiClient.finishRemoteRun(apiConfig, runPk, "failed", queued, 0, 0, 0, 0L, message)
                                } catch (ignored: Exception) {
                                }
                            }
                            return Result.success()
                        }
                    }
                    // A full page advances the offset and a short page ends the type. With a page
                    // size of 200, pages of 200, 200 and 37 items are read at offsets 0, 200 and
                    // 400, and queued reaches 437.
                    if (assetNameIndex.size >= scanPageSize) {
                        currentOffset += assetNameIndex.size
                        continue
                    }
                    break
                }
            }

            // Any exception from reconciliation, including a missing markLocalDeletedApi, falls
            // into the catch below and ends the run.
            if (startRunApi != null && !deviceId.isNullOrEmpty()) {
                reconcileDeletions(
                    folder = workspaceId,
                    deviceId = deviceId,
                    includeVideos = includeVideos,
                    pageSize = scanPageSize,
                    uploadConfig = apiConfig,
                    runPk = runPk
                )
            }
        } catch (e: Exception) {
            // A scan or reconciliation error closes the run locally and remotely but still returns
            // success.
            val message = e.message ?: "Media scan failed"
            logRepo.finishRun(workspaceId, runId, queued, uploaded, failed, message, System.currentTimeMillis())
            if (runPk != null) {
                try {
                    apiClient.finishRemoteRun(
                        apiConfig, runPk, "failed", queued, uploaded, skipped, failed, uploadedBytes, message
                    )
                } catch (ignored: Exception) {
                }
            }
            return Result.success()
        }

        // The scan time is stored only after the scan and the reconciliation both completed.
        prefStore.prefs.edit().putLong("last_scan_$workspaceId", now).apply()
        // Called before pending assets are listed, so its effect on asset status is visible to the
        // upload loop.
        logRepo.resetStalledAssets(workspaceId)

        // The signed flow fetches one UploadAuth for the whole run; if fetching it fails, the run
        // ends before any upload.
        val uploadAuth = if (apiConfig.prepareUploadApi == null) {
            try {
                apiClient.createUploadAuth(apiConfig, workspaceId, pk)
            } catch (e: Exception) {
                logRepo.finishRun(workspaceId, runId, queued, uploaded, failed, e.message, System.currentTimeMillis())
                return Result.success()
            }
        } else {
            null
        }

        // Each asset is attempted at most once per run.
        val attempted = LinkedHashSet<String>()
        var lastError: String? = null
        while (true) {
            // add returns false for an id already seen, so an asset that is listed again after
            // being attempted is dropped. The loop ends once a batch contains only seen ids.
            val batch = logRepo.listPendingAssets(scanPageSize, workspaceId).filter { attempted.add(it.id) }
            if (batch.isEmpty()) {
                break
            }
            for (asset in batch) {
                // The asset is marked uploading before the attempt and gets its final status at
                // the end of this iteration.
                logRepo.updateAssetStatus(workspaceId, asset.id, "uploading", null)
                val result = try {
                    // The prepared flow takes precedence whenever it is configured and a deviceId
                    // exists; otherwise the signed flow needs the UploadAuth fetched above.
                    if (apiConfig.prepareUploadApi != null && !deviceId.isNullOrEmpty()) {
                        uploadPrepared(asset, apiConfig, deviceId, runPk, maxRetries, retryDelay)
                    } else if (uploadAuth != null) {
                        uploadSigned(asset, uploadAuth, apiConfig, deviceName, rootName, pk, maxRetries, retryDelay)
                    } else {
                        throw IllegalStateException("Missing upload auth")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    UploadResult(e.message, false, false)
                }
                val error = result.error
                if (result.success) {
                    // Only uploadPrepared can report skipped; the signed flow's early "exists"
                    // return is counted as uploaded.
                    if (result.skipped) {
                        skipped++
                    } else {
                        uploaded++
                        uploadedBytes += asset.size
                    }
                } else {
                    failed++
                    if (apiConfig.failAssetApi != null && !deviceId.isNullOrEmpty()) {
                        try {
                            apiClient.reportAssetFailure(apiConfig, deviceId, asset.id, runPk, result.error)
                        } catch (e: Exception) {
                        }
                    }
                    // Holds only the most recent failure message, which can be null if that
                    // failure carried no message.
                    lastError = error
                }
                logRepo.updateAssetStatus(workspaceId, asset.id, if (result.success) "uploaded" else "failed", error)
            }
        }

        logRepo.finishRun(workspaceId, runId, queued, uploaded, failed, lastError, System.currentTimeMillis())
        if (runPk != null) {
            // The remote status is "completed" only when there is no error message and no counted
            // failure.
            val status = if (lastError == null && failed <= 0) "completed" else "failed"
            try {
                apiClient.finishRemoteRun(
                    apiConfig,
                    runPk,
                    status,
                    queued,
                    uploaded,
                    skipped,
                    failed,
                    uploadedBytes,
                    lastError
                )
            } catch (e: Exception) {
            }
        }

        return Result.success()
    }

    /**
     * Runs at most once a day per folder. It marks every visible photo and video as seen at now,
     * lets the local store flag the unseen ones as deleted, then posts their ids in chunks of 500.
     * The throttle is checked before the endpoint check, so a missing endpoint only raises an
     * error when a reconcile is due.
     */
    @Throws(IOException::class, JSONException::class)
    suspend fun reconcileDeletions(
        folder: String,
        deviceId: String,
        includeVideos: Boolean,
        pageSize: Int,
        uploadConfig: UploadConfig,
        runPk: Long?
    ) {
        val path = uploadConfig.markLocalDeletedApi
        val now = System.currentTimeMillis()
        val lastKey = "last_deletion_reconcile_$folder"
        val prefs = prefStore.prefs
        // Null when the key was never written, so the first run always reconciles.
        val last = if (prefs.contains(lastKey)) prefs.getLong(lastKey, 0L) else null
        // Reconcile at most once a day.
        if (last != null && now - last < 24 * 60 * 60 * 1000L) {
            return
        }
        if (path == null) {
            error("markLocalDeletedApi is missing")
        }

        val types = ArrayList<String>().apply {
            add("photo")
            if (includeVideos) add("video")
        }
        for (type in types) {
            var offset = 0
            while (true) {
                // Lets cancellation stop a long full scan between pages.
                currentCoroutineContext().ensureActive()
                // Scans from capture date 0 with no MIME, size or tree filters, so every visible
                // item of the type is marked seen.
                val assets = assetScanner.queryItems(type, 0L, pageSize, offset, null, null, null)
                if (assets.isEmpty()) break
                logRepo.markAssetsSeen(now, folder, type, assets.map { it.id })
                if (assets.size < pageSize) break
                offset += assets.size
            }
        }
        // Runs only after all pages of all types have been marked seen with the same timestamp.
        logRepo.markAssetsDeleted(now, folder, types)
        var deletedOffset = 0
        while (true) {
            currentCoroutineContext().ensureActive()
            val ids = logRepo.listDeletedAssetIds(500, deletedOffset, folder)
            if (ids.isEmpty()) break
            // run_pk may be null when no remote run was opened.
            val body = mapOf(
                "device_id" to deviceId,
                "run_pk" to runPk,
                "asset_ids" to ids
            )
            apiClient.post(path, uploadConfig, body)
            // A chunk shorter than 500 is the last one; otherwise the offset advances by the chunk
            // size.
            if (ids.size < 500) break
            deletedOffset += ids.size
        }
        // Written only after every post has succeeded, so a thrown error leaves the next run due
        // to reconcile again.
        prefs.edit().putLong(lastKey, now).apply()
    }

    /**
     * Stages the asset locally, checksums it, and builds a remote path of root, device, category,
     * year, month and name. It then asks the signature endpoint for an upload URL and uploads,
     * retrying with backoff. A server-side "exists" reply ends the upload early as a success.
     */
    @Throws(FileNotFoundException::class)
    suspend fun uploadSigned(
        asset: AssetRecord,
        uploadAuth: UploadAuth,
        config: UploadConfig,
        deviceName: String,
        rootName: String,
        folderId: String?,
        maxRetries: Int,
        retryDelayMs: Long
    ): UploadResult {
        val (localPath, isTemporary) = runRepo.copyToBackup(asset.uri)
        val checksum = fileChecksum(asset.size, localPath)
        // Slashes and backslashes become underscores so the names cannot add path segments; for
        // example, "Pixel/8" becomes "Pixel_8".
        val safeDevice = deviceName.replace("/", "_").replace("\\", "_")
        val safeName = asset.name.replace("/", "_").replace("\\", "_")
        val category = when (asset.mediaType) {
            "video" -> "Videos"
            "document" -> "Documents"
            else -> "Photos"
        }
        // Falls back to the modification time when the capture time is 0 or negative.
        val takenAt = if (asset.capturedAt <= 0L) asset.modifiedAt else asset.capturedAt
        val calendar = Calendar.getInstance()
        calendar.time = Date(takenAt)
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so index 0 becomes "01" and index 11 becomes "12", in the
        // device's default time zone.
        val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        val remotePath = "$rootName/$safeDevice/$category/$year/$month/$safeName"
        // A maxRetries of 0 or less still gives one attempt.
        val attempts = maxRetries.coerceAtLeast(1)
        var lastError: String? = null
        try {
            for (attempt in 1..attempts) {
                try {
                    val api = apiClient
                    val body = mapOf(
                        "userid" to uploadAuth.userId,
                        "uploader_id" to uploadAuth.uploaderId,
                        "folder_id" to (folderId?.toLongOrNull() ?: uploadAuth.folderId),
                        "workspace_id" to uploadAuth.workspaceId,
                        "expires_at" to uploadAuth.expiresAt,
                        "upload_signature" to uploadAuth.uploadSignature,
                        "path" to remotePath,
                        "name" to asset.name,
                        "size" to asset.size,
                        "checksum" to checksum,
                        "carrier" to config.carrier
                    )
                    val endpoint = config.uploadWithSignatureApi
                        ?: throw IllegalStateException("uploadWithSignatureApi is missing")
                    var response = api.post(endpoint, config, body)
                    // The reply fields may be wrapped in "data" or sit at the top level.
                    response = response.optJSONObject("data") ?: response
                    // The server already has the file.
                    if (response.optInt("exists") == 1 || response.optBoolean("instant_upload")) {
                        return UploadResult(null, true, false)
                    }
                    // The camelCase key is tried first and the snake_case key second; if both are
                    // missing, the result is an empty string.
                    val uploadUrl = response.optString("uploadUrl", response.optString("upload_url"))
                    if (uploadUrl.isEmpty()) {
                        throw IllegalStateException("uploadUrl missing")
                    }
                    val uploadResult = uploader.upload(
                        localPath, asset.size, asset.mimeType, uploadUrl, checksum, remotePath, config.commonHeaders
                    )
                    if (uploadResult.isSuccess) {
                        return UploadResult(null, true, false)
                    }
                    lastError = uploadResult.exceptionOrNull()?.message ?: "Upload failed"
                    // A non-retryable error stops the attempts at once and skips the remaining
                    // delays.
                    if (!isRetryable(lastError)) break
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    lastError = e.message ?: "Upload failed"
                    if (!isRetryable(lastError)) break
                }
                // With retryDelayMs 1000 and 3 attempts, the delays are 1000 ms and then 2000 ms,
                // with none after the last attempt.
                if (attempt < attempts) {
                    // Exponential backoff between attempts.
                    delay(retryDelayMs * (1L shl (attempt - 1)))
                }
            }
        } finally {
            // Only staged temporary copies are removed; the finally block also covers the early
            // returns and cancellation.
            if (isTemporary) runRepo.removeBackup(localPath)
        }
        // Reached after all attempts fail or after a non-retryable error.
        return UploadResult(lastError, false, false)
    }

    /**
     * Calls prepare once per attempt and treats skip_upload or completed as a skipped success.
     * Otherwise it uploads to the URL found in the optional "upload" object, passing the asset
     * name and no extra headers. The checksum is computed once, before the first attempt.
     */
    @Throws(FileNotFoundException::class)
    suspend fun uploadPrepared(
        asset: AssetRecord,
        config: UploadConfig,
        deviceId: String,
        runPk: Long?,
        maxRetries: Int,
        retryDelayMs: Long
    ): UploadResult {
        val (localPath, isTemporary) = runRepo.copyToBackup(asset.uri)
        val checksum = fileChecksum(asset.size, localPath)
        val attempts = maxRetries.coerceAtLeast(1)
        var lastError: String? = null
        try {
            for (attempt in 1..attempts) {
                // Checked before every attempt so that a cancelled job does not start another
                // prepare call.
                currentCoroutineContext().ensureActive()
                try {
                    var response = apiClient.prepareUpload(config, deviceId, asset.id, runPk)
                    response = response.optJSONObject("data") ?: response
                    if (response.optBoolean("skip_upload") || response.optBoolean("completed")) {
                        return UploadResult(null, true, true)
                    }
                    // The URL may sit inside a nested "upload" object or directly in the reply.
                    response = response.optJSONObject("upload") ?: response
                    val uploadUrl = response.optString("uploadUrl", response.optString("upload_url"))
                    if (uploadUrl.isEmpty()) {
                        throw IllegalStateException("Backup upload URL is missing")
                    }
                    val uploadResult = uploader.upload(
                        localPath, asset.size, asset.mimeType, uploadUrl, checksum, asset.name, emptyMap()
                    )
                    if (uploadResult.isSuccess) {
                        return UploadResult(null, true, false)
                    }
                    // Retries use the same backoff as uploadSigned, including a fresh prepare call
                    // on each attempt.
                    lastError = uploadResult.exceptionOrNull()?.message ?: "Backup upload failed"
                    if (!isRetryable(lastError)) break
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    lastError = e.message ?: "Backup upload failed"
                    if (!isRetryable(lastError)) break
                }
                if (attempt < attempts) {
                    // Exponential backoff between attempts.
                    delay(retryDelayMs * (1L shl (attempt - 1)))
                }
            }
        } finally {
            if (isTemporary) runRepo.removeBackup(localPath)
        }
        return UploadResult(lastError, false, false)
    }

    companion object {
        // HTTP client errors other than 408 and 429 are final; everything else is retried.
        @JvmStatic
        fun isRetryable(error: String): Boolean {
            if (!error.startsWith("HTTP_")) return true
            // For example, "HTTP_404" is final, while "HTTP_503", "HTTP_429", "HTTP_abc" and
            // "timeout" are all retried.
            val code = error.substring("HTTP_".length).toIntOrNull() ?: return true
            return code >= 500 || code == 429 || code == 408
        }
    }
}
