/*
 * Drives the CTSyncBackup module through HostCalls, against a BackupServer on a free port and a
 * temporary folder that DeviceHost installs as the device's media. setUp writes three images dated
 * an hour back, so scans find them as existing media. settings() sends a base configuration
 * (workspace w1, device d1, consent granted, backup off, 10 ms retry delay) merged with extras,
 * and apiConfig() sends either the run-flow endpoints or the signed-upload endpoints with the same
 * tokens. manualBackup() schedules the manual worker, runs the due work and polls WorkManager
 * until it finishes. Tests check stored preferences and the secure store, asset states reported by
 * the module, and what the server recorded: runs, assets, upload requests and authorization
 * headers.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.telrerio.MainApplication
import com.telrerio.syncbackup.BackupWorker
import host.DeviceHost
import host.HostCalls
import host.Outcome
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backup.BackupServer
import stubs.mediastore.MediaStoreProvider

@RunWith(RobolectricTestRunner::class)
class CTSyncBackupModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  private val media = Files.createTempDirectory("media").toFile()
  /**
   * A var because the retry test replaces it with a server that has an upload size limit; port 0
   * picks a free port.
   */
  private var server = BackupServer(0, Files.createTempDirectory("backup-server").toFile())
  /**
   * A getter, so each read fetches the preferences afresh.
   */
  private val prefs get() = app.getSharedPreferences("ct_sync_backup", Context.MODE_PRIVATE)
  /**
   * Files dated an hour back are older than anything the worker records, while d.jpg is later
   * dated into the future to count as changed.
   */
  private val hourAgo = System.currentTimeMillis() - 3_600_000L

  @Before
  fun setUp() {
    // The three files have distinct sizes of 1,000, 2,000 and 3,000 bytes, which later tests rely
    // on against the server's size limit.
    listOf("a.jpg" to 1000, "b.jpg" to 2000, "c.png" to 3000).forEach { (name, size) ->
      File(media, name).apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }.setLastModified(hourAgo)
    }
    DeviceHost.install(app, media)
    server.start()
  }

  @After
  fun tearDown() = server.stop()

  private fun settings(vararg extra: Pair<String, Any?>) =
    js.value("CTSyncBackup.updateSettings", mapOf("workspaceId" to "w1", "deviceId" to "d1", "privacyConsentGranted" to true, "enabled" to false, "retryDelayMs" to 10) + extra)

  private fun endpoint(path: String) = mapOf("url" to server.baseUrl + path)

  /** The run flow (runs, scan report, prepared uploads, failures, deletions), or the signed upload flow. */
  private fun apiConfig(signed: Boolean = false) = js.value(
    "CTSyncBackup.updateApiConfig",
    (if (signed) {
      // The signed flow needs only an upload-authorization endpoint and the signed upload
      // endpoint.
      mapOf("createUploadAuthApi" to endpoint("/uploads/auth"), "uploadWithSignatureApi" to endpoint("/uploads/signed"))
    } else {
      mapOf(
        "startRunApi" to endpoint("/runs/start"), "finishRunApi" to endpoint("/runs/finish"), "upsertScanApi" to endpoint("/assets/scan"),
        "prepareUploadApi" to endpoint("/uploads/prepare"), "failAssetApi" to endpoint("/assets/fail"),
        "markLocalDeletedApi" to endpoint("/assets/deleted"), "listAssetsApi" to endpoint("/assets/list"),
      )
    }) + mapOf("refreshToken" to "refresh-1", "commonHeaders" to mapOf("Authorization" to "Bearer token-1", "X-App" to "backup")),
  )

  /**
   * get() blocks until WorkManager returns the work infos under that unique name.
   */
  private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

  /** A manual backup as JS starts it, run by the device's scheduler until it ends. */
  private fun manualBackup(): WorkInfo {
    js.value("CTSyncBackup.scheduleManualBackup", mapOf("assetIds" to emptyList<String>()))
    // The work is run through the device host after scheduling; the loop below waits for its end,
    // passing 20 ms each round.
    DeviceHost.runDueWork(app)
    val end = System.currentTimeMillis() + 20_000
    while (!work("CTSyncBackupManualWorker").single().state.isFinished && System.currentTimeMillis() < end) js.pass(20)
    // After 20 s without finishing, the unfinished work info is returned and the caller's
    // assertions decide.
    return work("CTSyncBackupManualWorker").single()
  }

  @Suppress("UNCHECKED_CAST")
  private fun list(call: String) = js.value(call, emptyMap<String, Any>()) as List<Map<String, Any?>>

  /** An upload URL of the server's prepared flow, as JS gets one from the API. */
  private fun preparedUploadUrl(assetId: String): String {
    // Calls the server's prepare endpoint directly and reads data.upload.upload_url from its JSON
    // answer.
    val connection = java.net.URL(server.baseUrl + "/uploads/prepare").openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write("""{"device_id":"d1","asset_id":"$assetId"}""".toByteArray()) }
    return org.json.JSONObject(connection.inputStream.readBytes().decodeToString()).getJSONObject("data").getJSONObject("upload").getString("upload_url")
  }

  /**
   * The media store id of a file in the media folder, used as the asset id.
   */
  private fun idOf(name: String) = MediaStoreProvider.idOf(File(media, name)).toString()

  private fun onWifi(wifi: Boolean) {
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
    // Sets the transport of the active network's capabilities, which is what the Wi-Fi check and
    // the Wi-Fi-only constraint read.
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
  }

  // The jobs, one each

  @Test
  fun settingsAreStoredAndMerged() {
    settings("includeVideos" to true)
    // An update with only pageSize merges into the stored settings rather than replacing them.
    js.value("CTSyncBackup.updateSettings", mapOf("pageSize" to 50))
    val stored = js.value("CTSyncBackup.getSettings") as Map<*, *>
    assertEquals("w1", stored["workspaceId"])
    assertEquals(true, stored["includeVideos"])
    assertEquals(50, stored["pageSize"])
    // initialize returns the same stored settings map.
    assertEquals(stored, js.value("CTSyncBackup.initialize"))
  }

  @Test
  fun apiConfigKeepsTokensInTheSecureStoreAndClearRemovesThem() {
    apiConfig()
    val json = prefs.getString("api_config_json", null)!!
    // The tokens are kept out of the plain config JSON, while other headers such as X-App stay in
    // it.
    assertFalse(json.contains("token-1") || json.contains("refresh-1"))
    assertTrue(json.contains("X-App"))
    val secure = SettingsStore(app).let { it.secureStore.getSecureString(it.authorizationKey) to it.secureStore.getSecureString(it.refreshTokenKey) }
    assertEquals("Bearer token-1" to "refresh-1", secure)
    // Nor does the secure preferences file hold the token as plain text.
    assertFalse(app.getSharedPreferences("ct_sync_backup_secure", 0).all.values.any { it.toString().contains("token-1") })
    js.value("CTSyncBackup.clearApiConfig")
    // clearApiConfig removes both the config JSON and the secure authorization value.
    assertNull(prefs.getString("api_config_json", null))
    assertNull(SettingsStore(app).let { it.secureStore.getSecureString(it.authorizationKey) })
  }

  @Test
  fun documentTreeUriIsSetAndCleared() {
    js.value("CTSyncBackup.setDocumentTreeUri", mapOf("treeUri" to "content://docs/tree/home"))
    assertEquals("content://docs/tree/home", prefs.getString("document_tree_uri", null))
    js.value("CTSyncBackup.clearDocumentTreeUri")
    assertNull(prefs.getString("document_tree_uri", null))
  }

  @Test
  fun scanFindsTheMediaStoreFilesAsPending() {
    settings()
    // An empty assets list still scans the media store, finding the three files as pending, and
    // the png counts as a photo too.
    js.value("CTSyncBackup.scanMediaAssets", mapOf("appId" to "w1", "assets" to emptyList<Any>()))
    val pending = list("CTSyncBackup.getPendingAssets")
    assertEquals(setOf("a.jpg", "b.jpg", "c.png"), pending.map { it["fileName"] }.toSet())
    assertEquals(listOf("photo"), pending.map { it["mediaType"] }.distinct())
    assertNotNull(js.value("CTSyncBackup.getLastScanTime", emptyMap<String, Any>()))
    // A scan without an assets list is refused before anything is stored.
    assertEquals("ERR_UNEXPECTED", (js.call("CTSyncBackup.scanMediaAssets", listOf(mapOf("appId" to "w1"))) as Outcome.Error).code)
  }

  @Test
  fun upsertedAssetsChangeStatusFailAndReset() {
    settings()
    val asset = mapOf("assetId" to "x1", "uri" to "file:///x1.jpg", "fileName" to "x1.jpg", "mediaType" to "photo", "fileSize" to 5, "createdAt" to 1, "modifiedAt" to 2)
    // The "broken" entry lacks the required fields and is not stored; only x1 becomes pending.
    js.value("CTSyncBackup.upsertAssets", mapOf("assets" to listOf(asset, mapOf("assetId" to "broken"))))
    assertEquals(listOf("x1"), list("CTSyncBackup.getPendingAssets").map { it["assetId"] })
    js.value("CTSyncBackup.updateAssetStatus", mapOf("assetId" to "x1", "state" to "failed", "error" to "HTTP_500"))
    assertEquals(listOf("HTTP_500"), list("CTSyncBackup.getFailedAssets").map { it["error"] })
    // Resetting retryable assets moves the one failed asset back to pending and reports 1 updated.
    assertEquals(mapOf("updated" to 1), js.value("CTSyncBackup.resetRetryableAssets", emptyMap<String, Any>()))
    assertEquals(listOf("x1"), list("CTSyncBackup.getPendingAssets").map { it["assetId"] })
  }

  @Test
  fun deletedAssetsAreListedAndTouchingRevivesThem() {
    settings()
    js.value("CTSyncBackup.scanMediaAssets", mapOf("appId" to "w1", "assets" to emptyList<Any>()))
    js.value("CTSyncBackup.markDeletedAssets", mapOf("assetIds" to listOf(idOf("a.jpg")), "deletionEventId" to "e1", "deletedAt" to 5))
    assertEquals(listOf(idOf("a.jpg")), js.value("CTSyncBackup.getDeletedAssetIds", emptyMap<String, Any>()))
    // Touching a deleted asset removes it from the deleted list, so all three are pending again.
    js.value("CTSyncBackup.touchAssets", mapOf("assetIds" to listOf(idOf("a.jpg")), "reason" to "seen"))
    assertEquals(emptyList<String>(), js.value("CTSyncBackup.getDeletedAssetIds", emptyMap<String, Any>()))
    assertEquals(3, list("CTSyncBackup.getPendingAssets").size)
  }

  @Test
  fun scanAndReconcileTimesAreKeptPerWorkspace() {
    settings()
    js.value("CTSyncBackup.setLastScanTime", mapOf("lastScanAt" to 1234))
    // The reconcile time is given as the string "5678" and read back as the number 5678.
    js.value("CTSyncBackup.setLastDeletionReconcileTime", mapOf("lastDeletionReconcileAt" to "5678"))
    assertEquals(1234L, js.value("CTSyncBackup.getLastScanTime", emptyMap<String, Any>()))
    assertEquals(5678L, js.value("CTSyncBackup.getLastDeletionReconcileTime", emptyMap<String, Any>()))
    // The value is stored under the workspace w1 from the settings.
    assertEquals(1234L, SettingsStore(app).lastScanTime("w1"))
    // An empty string clears the time, while text that is not a number fails the call.
    js.value("CTSyncBackup.setLastScanTime", mapOf("lastScanAt" to ""))
    assertNull(js.value("CTSyncBackup.getLastScanTime", emptyMap<String, Any>()))
    assertTrue(js.call("CTSyncBackup.setLastScanTime", listOf(mapOf("lastScanAt" to "soon"))) is Outcome.Error)
  }

  @Test
  fun aFileIsPreparedChecksummedUploadedAndCleared() {
    settings()
    apiConfig()
    val uri = "content://media/external/images/media/${idOf("b.jpg")}"
    // Preparing copies the content-URI file into a cache file and reports isCached.
    val prepared = js.value("CTSyncBackup.prepareUploadFile", mapOf("assetId" to "b", "uri" to uri)) as Map<*, *>
    val path = prepared["filePath"] as String
    assertEquals(true, prepared["isCached"])
    assertTrue(File(media, "b.jpg").readBytes().contentEquals(File(path).readBytes()))
    val checksum = js.value("CTSyncBackup.computeChecksum", mapOf("uri" to uri)) as String
    // The module's checksum equals DbUtils.fileChecksum for the 2,000-byte cached copy.
    assertEquals(DbUtils.fileChecksum(2000, path), checksum)
    val upload = mapOf("assetId" to "b", "uri" to uri, "filePath" to path, "hash" to checksum, "path" to "b.jpg", "uploadTokenRefreshApiPath" to "/refresh")
    // An upload URL obtained from the prepare endpoint accepts the file, and the server stores it
    // byte for byte.
    assertEquals(mapOf("success" to true), js.value("CTSyncBackup.uploadFile", upload + ("uploadUrl" to preparedUploadUrl("b"))))
    assertTrue(File(media, "b.jpg").readBytes().contentEquals(File(server.uploadsFolder, "b.jpg").readBytes()))
    // A used upload URL is unknown to the server: a final error, answered, not thrown.
    assertEquals(mapOf("success" to false, "error" to "HTTP_404"), js.value("CTSyncBackup.uploadFile", upload + ("uploadUrl" to server.baseUrl + "/upload/used")))
    js.value("CTSyncBackup.cancelCurrentUpload")
    // clearCachedFile deletes the cached copy made by prepareUploadFile.
    js.value("CTSyncBackup.clearCachedFile", mapOf("uri" to path))
    assertFalse(File(path).exists())
  }

  @Test
  fun deviceNameAndWifiNeedConsentWhereTheModuleAsksIt() {
    settings("privacyConsentGranted" to false)
    // Without consent, the device name call fails with PRIVACY_CONSENT_REQUIRED.
    assertEquals("PRIVACY_CONSENT_REQUIRED", (js.call("CTSyncBackup.getDeviceName", emptyList()) as Outcome.Error).code)
    settings()
    assertEquals(android.os.Build.MODEL, js.value("CTSyncBackup.getDeviceName"))
    onWifi(true)
    // isWifiConnected follows the transport set on the active network.
    assertEquals(true, js.value("CTSyncBackup.isWifiConnected"))
    onWifi(false)
    assertEquals(false, js.value("CTSyncBackup.isWifiConnected"))
  }

  @Test
  fun backgroundBackupIsScheduledPeriodicallyAndCancelled() {
    settings("enabled" to true, "intervalMinutes" to 60)
    // A 60-minute interval becomes periodic work repeating every 3,600,000 ms.
    assertEquals(3_600_000L, work("CTSyncBackupWorker").single().periodicityInfo!!.repeatIntervalMillis)
    js.value("CTSyncBackup.scheduleBackgroundBackup", mapOf("delayInMilliseconds" to 1000, "network" to "wifi"))
    val scheduled = work("CTSyncBackupWorker").single { !it.state.isFinished }
    // The "wifi" network option becomes an UNMETERED network constraint.
    assertEquals(androidx.work.NetworkType.UNMETERED, scheduled.constraints.requiredNetworkType)
    js.value("CTSyncBackup.cancelBackgroundBackup")
    // Cancelling leaves every work item under the name cancelled.
    assertTrue(work("CTSyncBackupWorker").all { it.state == WorkInfo.State.CANCELLED })
    // Turning backup off cancels the periodic work too.
    settings("enabled" to true)
    settings("enabled" to false)
    assertTrue(work("CTSyncBackupWorker").all { it.state == WorkInfo.State.CANCELLED })
  }

  @Test
  fun manualBackupUploadsRecordsTheRunAndReconcilesDeletions() {
    settings()
    apiConfig()
    js.value("CTSyncBackup.scanMediaAssets", mapOf("appId" to "w1", "assets" to emptyList<Any>()))
    // The scan leaves all three files pending before the worker runs.
    assertEquals(3, list("CTSyncBackup.getPendingAssets").size)
    assertEquals(WorkInfo.State.SUCCEEDED, manualBackup().state)
    // The worker creates its notification channel.
    assertNotNull(app.getSystemService(android.app.NotificationManager::class.java)!!.getNotificationChannel("ct_sync_backup"))
    listOf("a.jpg", "b.jpg", "c.png").forEach { assertTrue(File(media, it).readBytes().contentEquals(File(server.uploadsFolder, it).readBytes())) }
    val run = list("CTSyncBackup.getBackupRuns").single { it["type"] == "manual" }
    assertEquals("completed", run["status"])
    assertEquals(3, run["uploaded"])
    assertEquals(emptyList<Any>(), list("CTSyncBackup.getPendingAssets"))
    // The server recorded exactly one run, and it completed.
    assertEquals(listOf("completed"), server.runs.values.map { it.status })
    // Every request the server saw carried the stored Authorization header.
    assertTrue(server.authorizations.all { it == "Bearer token-1" })
    // The user deletes a photo; the next run reports it once the daily reconcile is due.
    File(media, "c.png").delete()
    // Clearing the reconcile time makes the deletion reconcile due on the next run.
    js.value("CTSyncBackup.setLastDeletionReconcileTime", mapOf("lastDeletionReconcileAt" to ""))
    manualBackup()
    assertEquals("deleted", server.assets["d1/${idOf("c.png")}"]!!.status)
    // The module also lists the reported asset as deleted locally.
    assertEquals(listOf(idOf("c.png")), js.value("CTSyncBackup.getDeletedAssetIds", emptyMap<String, Any>()))
    // Within a day the next deletion waits for the following reconcile.
    File(media, "b.jpg").delete()
    manualBackup()
    // The server still holds b.jpg as uploaded.
    assertEquals("uploaded", server.assets["d1/${idOf("b.jpg")}"]!!.status)
    js.value("CTSyncBackup.clearBackupRuns", emptyMap<String, Any>())
    // clearBackupRuns leaves the run list empty.
    assertEquals(emptyList<Any>(), list("CTSyncBackup.getBackupRuns"))
  }

  // The rules the jobs rest on

  @Test
  fun theWorkerScansOnlyWhatChangedAfterTheLastScan() {
    settings()
    apiConfig()
    manualBackup()
    // Run ids start at 1, and the first run queued all three files.
    assertEquals(3L, server.runs[1]!!.counts["queued"])
    // A local asset that the server doesn't list, changed last, still leaves all the server's assets known here.
    val local = mapOf("assetId" to "x1", "uri" to "file:///x1.jpg", "fileName" to "x1.jpg", "mediaType" to "photo", "fileSize" to 5, "createdAt" to 1, "modifiedAt" to Long.MAX_VALUE / 2)
    js.value("CTSyncBackup.upsertAssets", mapOf("assets" to listOf(local)))
    // Marked uploaded, x1 is not queued again.
    js.value("CTSyncBackup.updateAssetStatus", mapOf("assetId" to "x1", "state" to "uploaded"))
    // d.jpg is dated 5 s ahead, newer than the last scan, and registering the media store again
    // makes it visible.
    File(media, "d.jpg").apply { writeBytes(ByteArray(10)) }.setLastModified(System.currentTimeMillis() + 5_000)
    DeviceHost.registerMediaStore(app, media)
    manualBackup()
    // The second run queued and uploaded only d.jpg, not the three files scanned earlier.
    assertEquals(1L, server.runs[2]!!.counts["queued"])
    assertEquals(1L, server.runs[2]!!.counts["uploaded"])
  }

  @Test
  fun retryableFailuresAreRetriedWithBackoffAndFinalOnesFailTheAsset() {
    server.stop()
    // With a 2,500-byte limit, c.png at 3,000 bytes is refused with 413, while a.jpg and b.jpg
    // fit.
    server = BackupServer(0, Files.createTempDirectory("backup-server").toFile(), maxUploadBytes = 2500).start()
    settings("maxUploadRetries" to 3, "retryDelayMs" to 200)
    apiConfig()
    // The server answers the next two uploads with 503.
    server.unavailableUploads = 2
    val started = System.currentTimeMillis()
    manualBackup()
    // Two 503s are waited out (200 ms, then 400 ms); the 413 of the file over the server's limit is final.
    assertTrue(System.currentTimeMillis() - started >= 600)
    // Two refused attempts, plus one request for each of the three files.
    assertEquals(2 + 3, server.uploadRequests)
    val failed = list("CTSyncBackup.getFailedAssets").single()
    assertEquals(idOf("c.png") to "HTTP_413", failed["assetId"] to failed["error"])
    assertEquals("HTTP_413", server.assets["d1/${idOf("c.png")}"]!!.error)
    // The run ends failed because one asset failed.
    assertEquals(listOf("failed"), server.runs.values.map { it.status })
    // Timeouts and HTTP 429 are treated as retryable, and HTTP 404 as final.
    assertTrue(BackupWorker.isRetryable("timeout") && BackupWorker.isRetryable("HTTP_429") && !BackupWorker.isRetryable("HTTP_404"))
  }

  @Test
  fun assetsTheServerAlreadyHasAreNotSentAgain() {
    settings()
    apiConfig(signed = true)
    manualBackup()
    assertEquals(3, server.uploadRequests)
    // The signed flow stores uploads under Auto Backup/Android/Photos.
    assertTrue(File(server.uploadsFolder, "Auto Backup/Android/Photos").walk().any { it.name == "a.jpg" })
    // Signed flow: the same content at the same path "exists".
    listOf("a.jpg", "b.jpg", "c.png").forEach { js.value("CTSyncBackup.updateAssetStatus", mapOf("assetId" to idOf(it), "state" to "pending")) }
    manualBackup()
    // Resetting the assets to pending causes no new upload request; they end uploaded without
    // sending.
    assertEquals(3, server.uploadRequests)
    assertEquals(emptyList<Any>(), list("CTSyncBackup.getPendingAssets"))
    // Prepared flow: an asset the server holds is "skip_upload", counted as skipped.
    apiConfig()
    // The first prepared-flow run uploads all three again, taking the count from 3 to 6; the
    // second finds them held and counts three skipped.
    repeat(2) {
      listOf("a.jpg", "b.jpg", "c.png").forEach { js.value("CTSyncBackup.updateAssetStatus", mapOf("assetId" to idOf(it), "state" to "pending")) }
      manualBackup()
    }
    assertEquals(3L, server.runs.values.last().counts["skipped"])
    assertEquals(6, server.uploadRequests)
  }

  @Test
  fun backupRunsOnlyWithConsentAndOnWifiWhenAsked() {
    settings("privacyConsentGranted" to false)
    apiConfig()
    // Without consent the worker fails before starting a run, so none is recorded.
    assertEquals(WorkInfo.State.FAILED, manualBackup().state)
    assertEquals(emptyList<Any>(), list("CTSyncBackup.getBackupRuns"))
    // The base settings restore consent, and the Wi-Fi-only setting adds the network requirement.
    settings("wifiOnly" to true)
    onWifi(false)
    js.value("CTSyncBackup.scheduleManualBackup", mapOf("assetIds" to emptyList<String>()))
    // On cellular the scheduled manual work is not due, so nothing runs.
    assertEquals(0, DeviceHost.runDueWork(app))
    onWifi(true)
    assertEquals(WorkInfo.State.SUCCEEDED, manualBackup().state)
    // Once on Wi-Fi the backup runs, and each of the three files is uploaded once.
    assertEquals(3, server.uploadRequests)
  }
}
