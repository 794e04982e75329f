/*
 * Calls the upload-download module's download API as JS does, through HostCalls on the real
 * application, against a CloudServer that serves a temporary folder of three files of known sizes.
 * Each test creates a task for a folder and drives the host clock with waitFor while polling
 * getDownloadTask or getDownloadFileTasks for a status. It then compares the exported copies under
 * Downloads/ctfile/Docs with the source byte for byte. Module events are collected in a
 * synchronized list through the application's event listener and filtered by name and task id. The
 * server's settings shape each case: slowed chunks let a pause or cancel land mid-file, and a zero
 * URL lifetime forces URLs to be refetched or files to fail.
 */
package com.telrerio.uploaddownload

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.Intent
import android.os.Environment
import com.telrerio.uploaddownload.download.DownloadForegroundService
import com.telrerio.MainApplication
import host.HostCalls
import host.Outcome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment
import stubs.cloud.CloudServer
import java.io.File
import java.net.URL
import java.util.Collections
import kotlin.random.Random

/** The module's download jobs, called as the JS side calls them, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  /**
   * The listener may add events while the test reads them; readers take a toList() copy before
   * filtering.
   */
  private val events = Collections.synchronizedList(mutableListOf<Pair<String, Map<String, Any?>>>())
  private lateinit var server: CloudServer
  private lateinit var source: File

  @Before
  fun start() {
    // Three files of 3000, 70000 and 150000 bytes, 223000 in all, spread over the folder and two
    // subfolders.
    source = tmp.newFolder("cloud")
    file("docs/readme.txt", 3_000)
    file("docs/photos/a.jpg", 70_000)
    file("docs/music/b.mp3", 150_000)
    // The server serves this folder, and its baseUrl goes into every task's API config.
    server = CloudServer(0, source).start()
    // Events are stored under the part of their name after the first dot (the whole name if it has
    // none), with a null body stored as an empty map.
    app.expoModules.eventListener = { _, name, body -> events.add(name.substringAfter('.') to body.orEmpty()) }
    // Drops tasks left by an earlier test, then allows three files at once, enough for all three
    // to run together.
    js.value("CTUploadDownload.clearAllDownloadTasks")
    js.value("CTUploadDownload.setGlobalConcurrency", 3)
  }

  @After
  fun stop() {
    js.value("CTUploadDownload.clearAllDownloadTasks")
    // Destroys the modules before the server stops, so no task keeps calling it.
    app.expoModules.destroy()
    server.stop()
  }

  /**
   * The bytes come from a Random seeded with the path's hash, so each file has the same content on
   * every run; parent folders are made first.
   */
  private fun file(path: String, size: Int) =
    File(source, path).apply { parentFile!!.mkdirs(); writeBytes(Random(path.hashCode()).nextBytes(size)) }

  /**
   * The list API is asked for pages of at most two entries. maxRetries 2 and retryDelayMs 200 are
   * defaults that a test's options can override, because on a key clash the right-hand map of +
   * wins.
   */
  private fun params(folderId: String = "docs", options: Map<String, Any?> = emptyMap()) = mapOf(
    "folderId" to folderId,
    "folderName" to "Docs",
    "apiConfig" to mapOf(
      "listFilesApi" to mapOf("url" to "${server.baseUrl}/api/files/list", "body" to mapOf("folder_id" to folderId), "limit" to 2),
      "getDownloadUrlApi" to mapOf("url" to "${server.baseUrl}/api/files/download_url")
    ),
    "options" to mapOf("maxRetries" to 2, "retryDelayMs" to 200) + options
  )

  private fun create(folderId: String = "docs", options: Map<String, Any?> = emptyMap()): String =
    (js.value("CTUploadDownload.createDownloadTask", params(folderId, options)) as Map<*, *>)["taskId"] as String

  @Suppress("UNCHECKED_CAST")
  private fun task(taskId: String) = js.value("CTUploadDownload.getDownloadTask", taskId) as Map<String, Any?>

  /**
   * Polls check with 50 ms of host time between tries. After timeoutMs of wall-clock time it fails
   * with the last eight events in the message.
   */
  private fun waitFor(what: String, timeoutMs: Long = 20_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!check()) {
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events: ${events.takeLast(8)}")
      js.pass(50)
    }
  }

  private fun waitForStatus(taskId: String, status: String) = waitFor("task $status") { task(taskId)["status"] == status }

  /**
   * Exported copies sit under Downloads/ctfile and then the folderName "Docs" given in params,
   * whatever folder id was listed.
   */
  private fun exported(relative: String) =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ctfile/Docs/$relative")

  /**
   * Each of the three exported files must match its source under docs/ byte for byte.
   */
  private fun assertSameFiles() {
    for (relative in listOf("readme.txt", "photos/a.jpg", "music/b.mp3")) {
      assertTrue("$relative exported", exported(relative).readBytes().contentEquals(File(source, "docs/$relative").readBytes()))
    }
  }

  /**
   * The statuses of one event name for one task, in the order they arrived.
   */
  private fun statuses(event: String, taskId: String) =
    events.toList().filter { it.first == event && it.second["taskId"] == taskId }.map { it.second["status"] }

  @Test
  fun createDownloadTaskDownloadsTheFolderIntoDownloads() {
    val taskId = create()
    waitForStatus(taskId, "completed")
    val task = task(taskId)
    assertEquals(3, (task["totalFiles"] as Number).toInt())
    assertEquals(3, (task["completedFiles"] as Number).toInt())
    // 3000 + 70000 + 150000 bytes.
    assertEquals(223_000L, (task["totalBytes"] as Number).toLong())
    assertSameFiles()
    // The task goes through fetching, downloading and completed, with no other task status in
    // between.
    assertEquals(listOf("fetching", "downloading", "completed"), statuses("downloadTaskStatusChanged", taskId))
    assertTrue(statuses("downloadFileTaskStatusChanged", taskId).count { it == "completed" } == 3)
    // The task's last progress event reads exactly 1.0.
    assertEquals(1.0, (events.toList().last { it.first == "downloadProgress" && it.second["taskId"] == taskId }.second["progress"] as Number).toDouble(), 0.0)
    @Suppress("UNCHECKED_CAST")
    val files = js.value("CTUploadDownload.getDownloadFileTasks", mapOf("taskId" to taskId, "sortBy" to "file_path")) as Map<String, Any?>
    val items = files["items"] as List<Map<String, Any?>>
    // Sizes identify the files: readme.txt, then b.mp3, then a.jpg is the expected file_path
    // order.
    assertEquals(listOf(3_000L, 150_000L, 70_000L), items.map { (it["fileSize"] as Number).toLong() })
    assertEquals(List(3) { "completed" }, items.map { it["status"] })
    // Every completed file reports its full size as transferred.
    assertEquals(items.map { it["fileSize"] }, items.map { it["transferredBytes"] })
    // Offset 1 and limit 1 out of 3 items return one item, and hasMore is true because the third
    // item still lies beyond it.
    val page = js.value("CTUploadDownload.getDownloadFileTasks", mapOf("taskId" to taskId, "offset" to 1, "limit" to 1)) as Map<*, *>
    assertEquals(listOf(1, 3, true), listOf((page["items"] as List<*>).size, page["total"], page["hasMore"]))
    assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath, js.value("CTUploadDownload.getDownloadDirectory"))
  }

  @Test
  fun pagesWithoutATotalEstimateAreCountedFileByFile() {
    // Without an estimate from the list API, totalFiles can only come from counting the listed
    // files.
    server.sendsTotalEstimate = false
    val taskId = create()
    waitForStatus(taskId, "completed")
    assertEquals(3, (task(taskId)["totalFiles"] as Number).toInt())
  }

  @Test
  fun anUnknownFolderEndsInFetchError() {
    // The server has no folder "nowhere", so listing fails and the task ends failed with
    // FETCH_ERROR.
    val taskId = create("nowhere")
    waitForStatus(taskId, "failed")
    @Suppress("UNCHECKED_CAST")
    assertEquals("FETCH_ERROR", (task(taskId)["error"] as Map<String, Any?>)["code"])
  }

  @Test
  fun pauseMidwayThenResumeFinishesTheSameFiles() {
    // 30 ms per chunk slows the transfer enough for the pause to land before every file is done.
    server.chunkDelayMs = 30
    val taskId = create()
    waitFor("bytes to flow") { (task(taskId)["transferredBytes"] as Number).toLong() > 20_000 }
    js.value("CTUploadDownload.pauseDownloadTask", taskId)
    // The paused status is reported as soon as the call returns.
    assertEquals("paused", task(taskId)["status"])
    // After 300 ms paused, fewer than three files are done, so the resume still has work left.
    js.pass(300)
    val pausedAt = (task(taskId)["completedFiles"] as Number).toInt()
    assertTrue(pausedAt < 3)
    server.chunkDelayMs = 0
    js.value("CTUploadDownload.resumeDownloadTask", taskId)
    waitForStatus(taskId, "completed")
    assertSameFiles()
  }

  @Test
  fun cancelMidFileLeavesNothingInDownloadsAndNoFurtherEvents() {
    // One slot makes files go one at a time, and 100 ms chunks keep b.mp3 mid-transfer when the
    // cancel arrives.
    js.value("CTUploadDownload.setGlobalConcurrency", 1)
    server.chunkDelayMs = 100
    val taskId = create()
    waitForMidFile(taskId, "b.mp3")
    js.value("CTUploadDownload.cancelDownloadTask", taskId)
    // Counts the events right after the cancel; any status event for this task after this point
    // would mean the download went on.
    val seen = events.size
    assertEquals("canceled", statuses("downloadTaskStatusChanged", taskId).last())
    // A canceled task is removed, so getDownloadTask now fails with NOT_FOUND; js.call returns the
    // outcome instead of a value.
    assertEquals(Outcome.Error("NOT_FOUND", "Task not found: $taskId"), js.call("CTUploadDownload.getDownloadTask", listOf(taskId)))
    server.chunkDelayMs = 0
    // Ten retry delays: a download that went on, or was tried again, would have landed by now.
    js.pass(2_000)
    // Neither the file that was mid-transfer nor the one not yet started may appear in Downloads.
    assertTrue(!exported("music/b.mp3").exists() && !exported("photos/a.jpg").exists())
    assertEquals(emptyList<Any>(), events.toList().drop(seen).filter { it.first.endsWith("StatusChanged") && it.second["taskId"] == taskId })
  }

  @Test
  fun anExpiredUrlIsFetchedAgainAndTheFileCompletes() {
    // With a lifetime of 0, download URLs are refused, and refusedDownloads counts each refusal.
    server.urlTtlMs = 0
    // Five retries 500 ms apart leave time to restore the lifetime before the file runs out of
    // tries.
    val taskId = create(options = mapOf("maxRetries" to 5, "retryDelayMs" to 500))
    waitFor("a refused URL") { server.refusedDownloads.get() > 0 }
    // With 60 s URLs, the URL fetched again for the retry is accepted.
    server.urlTtlMs = 60_000
    waitForStatus(taskId, "completed")
    assertSameFiles()
  }

  @Suppress("UNCHECKED_CAST")
  private fun fileTasks(taskId: String, vararg statuses: String) =
    (js.value("CTUploadDownload.getDownloadFileTasks", mapOf("taskId" to taskId, "statusFilter" to statuses.toList())) as Map<String, Any?>)["items"] as List<Map<String, Any?>>

  /**
   * Holds once the named file is downloading and has received at least one byte.
   */
  private fun waitForMidFile(taskId: String, name: String) = waitFor("$name mid-file") {
    fileTasks(taskId, "downloading").any { it["fileName"] == name && (it["transferredBytes"] as Number).toLong() > 0 }
  }

  @Test
  fun cancelDownloadFileTaskDropsOneFileAndTheRestComplete() {
    server.chunkDelayMs = 30
    val taskId = create()
    waitFor("b.mp3 downloading") { fileTasks(taskId, "downloading").any { it["fileName"] == "b.mp3" } }
    val fileTaskId = fileTasks(taskId, "downloading").first { it["fileName"] == "b.mp3" }["fileTaskId"]
    // Cancels only b.mp3; the chunk delay is dropped afterwards so the other two files finish
    // quickly.
    js.value("CTUploadDownload.cancelDownloadFileTask", fileTaskId)
    server.chunkDelayMs = 0
    waitForStatus(taskId, "completed")
    // b.mp3 ends canceled, the other two complete, and the task still ends completed.
    assertEquals(listOf("b.mp3"), fileTasks(taskId, "canceled").map { it["fileName"] })
    assertEquals(2, fileTasks(taskId, "completed").size)
    assertTrue(!exported("music/b.mp3").exists())
  }

  @Test
  fun aFileCanceledWhileItWaitsForASlotNeverStarts() {
    // One slot held by the first task's slow b.mp3 keeps the second task's files waiting.
    js.value("CTUploadDownload.setGlobalConcurrency", 1)
    server.chunkDelayMs = 250
    val first = create()
    waitForMidFile(first, "b.mp3")
    // Files for a second folder, "later", in two subfolders; they are exported under the same Docs
    // folder name.
    file("later/a/c.bin", 20_000)
    file("later/b/d.bin", 20_000)
    val second = create("later")
    waitFor("the second task downloading") { task(second)["status"] == "downloading" }
    // Its first file is now in a batch, waiting for the slot that the first task holds.
    js.pass(300)
    // c.bin is still pending, not started, when it is canceled.
    val waiting = fileTasks(second, "pending").first { it["fileName"] == "c.bin" }["fileTaskId"]
    js.value("CTUploadDownload.cancelDownloadFileTask", waiting)
    server.chunkDelayMs = 0
    waitForStatus(first, "completed")
    waitForStatus(second, "completed")
    assertEquals(listOf("c.bin"), fileTasks(second, "canceled").map { it["fileName"] })
    // c.bin's only status event is canceled, so it never reported downloading or completed.
    assertEquals(listOf("canceled"), events.toList().filter { it.first == "downloadFileTaskStatusChanged" && it.second["fileTaskId"] == waiting }.map { it.second["status"] })
    // The canceled c.bin never reaches Downloads, while its sibling d.bin does.
    assertTrue(!exported("a/c.bin").exists() && exported("b/d.bin").exists())
  }

  @Test
  fun pauseAllAndResumeAllDownloadTasks() {
    server.chunkDelayMs = 30
    val taskId = create()
    waitFor("downloading") { task(taskId)["status"] == "downloading" }
    // The first pauseAll pauses the running task, and the second reports it as already paused.
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.pauseAllDownloadTasks") as Map<*, *>)["pausedTaskIds"])
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.pauseAllDownloadTasks") as Map<*, *>)["alreadyPausedIds"])
    js.pass(300)
    server.chunkDelayMs = 0
    // resumeAll names the task it resumed, and the task then finishes with the same files.
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.resumeAllDownloadTasks") as Map<*, *>)["resumedTaskIds"])
    waitForStatus(taskId, "completed")
    assertSameFiles()
  }

  @Test
  fun cancelAllAndClearAllDownloadTasks() {
    server.chunkDelayMs = 30
    val running = create()
    waitFor("downloading") { task(running)["status"] == "downloading" }
    // cancelAll names the running task, and canceled tasks disappear from the task list.
    assertEquals(listOf(running), (js.value("CTUploadDownload.cancelAllDownloadTasks") as Map<*, *>)["cancelledTaskIds"])
    assertEquals(emptyList<Any>(), js.value("CTUploadDownload.getAllDownloadTasks"))
    server.chunkDelayMs = 0
    val done = create()
    waitForStatus(done, "completed")
    // Only the newly completed task is listed; clearAll then removes completed tasks too.
    assertEquals(listOf(done), (js.value("CTUploadDownload.getAllDownloadTasks") as List<Map<*, *>>).map { it["taskId"] })
    js.value("CTUploadDownload.clearAllDownloadTasks")
    assertEquals(emptyList<Any>(), js.value("CTUploadDownload.getAllDownloadTasks"))
  }

  @Test
  fun retryFailedAndRetryAllFailedDownloadFileTasks() {
    server.urlTtlMs = 0
    // No retries and refused URLs make each of the three files fail on its first try.
    val first = create(options = mapOf("maxRetries" to 0))
    waitFor("failed files") { task(first)["failedFiles"] == 3 }
    server.urlTtlMs = 60_000
    // Retries the failed files of one task by id; retryAll later does the same for every task,
    // checked on the second task.
    js.value("CTUploadDownload.retryFailedDownloadFileTasks", first)
    waitFor("retried files") { fileTasks(first, "completed").size == 3 }
    server.urlTtlMs = 0
    val second = create(options = mapOf("maxRetries" to 0))
    waitFor("failed files") { fileTasks(second, "failed").size == 3 }
    server.urlTtlMs = 60_000
    js.value("CTUploadDownload.retryAllFailedDownloadFileTasks")
    waitFor("retried files") { fileTasks(second, "completed").size == 3 }
  }

  @Test
  fun restartDownloadingFileTasksStartsTheRunningFilesAgainFromTheirTempFiles() {
    server.chunkDelayMs = 100
    // With the rename policy, a restart that wrote a second copy would leave an extra renamed file
    // in music, which the listing below would show.
    val taskId = create(options = mapOf("conflictPolicy" to "rename"))
    waitForMidFile(taskId, "b.mp3")
    // Restarts the files that are downloading mid-transfer; the counts must stay 3 of 3 and
    // progress exactly 1.0, with no file counted twice.
    js.value("CTUploadDownload.restartDownloadingFileTasks", taskId)
    server.chunkDelayMs = 0
    waitForStatus(taskId, "completed")
    assertSameFiles()
    assertEquals(listOf("b.mp3"), exported("music").list()!!.toList())
    val task = task(taskId)
    assertEquals(listOf(3, 3), listOf(task["completedFiles"], task["totalFiles"]).map { (it as Number).toInt() })
    assertEquals(1.0, (task["progress"] as Number).toDouble(), 0.0)
  }

  @Test
  fun globalConcurrencyLimitsTheFilesDownloadingAtOnce() {
    js.value("CTUploadDownload.setGlobalConcurrency", 1)
    assertEquals(1, js.value("CTUploadDownload.getGlobalConcurrency"))
    server.chunkDelayMs = 10
    val taskId = create()
    var most = 0
    // At each poll, records the number of files downloading or preparing, keeping the highest
    // count seen until the task completes.
    waitFor("completed", 30_000) { most = maxOf(most, fileTasks(taskId, "downloading", "preparing").size); task(taskId)["status"] == "completed" }
    assertEquals(1, most)
  }

  @Test
  fun loggingLevelAndSwitch() {
    // The log level starts at info.
    assertEquals("info", js.value("CTUploadDownload.getLogLevel"))
    js.value("CTUploadDownload.setLogLevel", "debug")
    assertEquals("debug", js.value("CTUploadDownload.getLogLevel"))
    // An unknown level is rejected with INVALID_LEVEL; js.call returns the Outcome so its code can
    // be read.
    assertEquals("INVALID_LEVEL", (js.call("CTUploadDownload.setLogLevel", listOf("loud")) as Outcome.Error).code)
    js.value("CTUploadDownload.getAllDownloadTasks")
    // At debug level, the getAllDownloadTasks call itself emits a log event naming the action and
    // the level.
    assertTrue(events.any { it.first == "log" && it.second["action"] == "getAllDownloadTasks" && it.second["level"] == "debug" })
    js.value("CTUploadDownload.setLoggingEnabled", false)
    assertEquals(false, js.value("CTUploadDownload.isLoggingEnabled"))
    // Events are cleared after logging is switched off, so any log event found later came from the
    // next call.
    events.clear()
    js.value("CTUploadDownload.getAllDownloadTasks")
    assertTrue(events.none { it.first == "log" })
  }

  /**
   * Replaces the active network's capabilities with internet over the given transport only.
   */
  private fun network(transport: Int) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(transport)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
  }

  @Test
  fun wifiOnlyTasksWaitForWifi() {
    network(NetworkCapabilities.TRANSPORT_CELLULAR)
    val taskId = create(options = mapOf("wifiOnly" to true))
    // On cellular, a wifi-only task waits, and 300 ms later it still has completed no file.
    waitForStatus(taskId, "waiting_for_wifi")
    js.pass(300)
    assertEquals(0, fileTasks(taskId, "completed").size)
    // Switching to wifi releases the task, and it finishes all three files.
    network(NetworkCapabilities.TRANSPORT_WIFI)
    waitForStatus(taskId, "completed")
    assertSameFiles()
  }

  @Test
  fun unfinishedTasksAreRestoredWhenTheModuleIsCreatedAgain() {
    server.chunkDelayMs = 30
    val taskId = create()
    waitFor("downloading") { fileTasks(taskId, "downloading").isNotEmpty() }
    // Destroying the modules and calling onCreate again rebuilds them, and the task that was
    // mid-download must be picked up again.
    app.expoModules.destroy()
    server.chunkDelayMs = 0
    app.onCreate()
    // The event listener is set again on the rebuilt modules.
    app.expoModules.eventListener = { _, name, body -> events.add(name.substringAfter('.') to body.orEmpty()) }
    waitForStatus(taskId, "completed")
    assertSameFiles()
  }

  @Test
  fun theForegroundServiceShowsTheProgressNotification() {
    server.chunkDelayMs = 30
    // The title template uses {taskName}; the check below expects it to read Docs.
    val taskId = create(options = mapOf("notification" to mapOf("title" to "{taskName}", "content" to "{downloadedSize}/{totalSize}")))
    // Takes started services until it finds the start action, dropping any others started first.
    val start = generateSequence { shadowOf(app).nextStartedService }.first { it.action == "com.telrerio.uploaddownload.download.ACTION_START" }
    assertEquals(DownloadForegroundService::class.java.name, start.component!!.className)
    // Robolectric does not run started services itself, so the test builds the service and runs
    // onStartCommand with the captured intent.
    val service = Robolectric.buildService(DownloadForegroundService::class.java, start).create().startCommand(0, 1).get()
    // The service is in the foreground with notification id 2001, the same id the next check reads
    // the title from.
    assertEquals(2001, shadowOf(service).lastForegroundNotificationId)
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    waitFor("the task's notification") { notifications.getNotification(2001).extras.getCharSequence(Notification.EXTRA_TITLE) == "Docs" }
    server.chunkDelayMs = 0
    waitForStatus(taskId, "completed")
    // After the task completes, the module asks the service to stop.
    waitFor("the service stopped") { shadowOf(app).nextStartedService?.action == "com.telrerio.uploaddownload.download.ACTION_STOP" }
  }

  /** Does the download service's part for each enqueued request: fetches it, stores it, reports it done. */
  private fun completeSystemDownloads(expected: Int) {
    val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
    // Waits until the module has enqueued the expected number of requests.
    waitFor("$expected enqueued downloads") { dm.requestCount == expected }
    // Scans ids 0 to 10000 for the requests that the shadow holds.
    for (id in (0L..10_000L).filter { dm.getRequest(it) != null }) {
      val request = shadowOf(dm.getRequest(id))
      val target = File(request.destination.path!!)
      target.parentFile!!.mkdirs()
      // Fetches the request's URL into its destination, marks it successful with its size, and
      // sends the completion broadcast for that id.
      URL(request.uri.toString()).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
      request.totalSize = target.length()
      request.bytesSoFar = target.length()
      request.status = DownloadManager.STATUS_SUCCESSFUL
      app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }
  }

  @Test
  fun theSystemDownloadManagerEngineDownloadsWhenTheOptionsAskForIt() {
    // The system engine hands each file to DownloadManager, so completeSystemDownloads must carry
    // out the three requests before the task can finish.
    val taskId = create(options = mapOf("downloadEngine" to "system"))
    completeSystemDownloads(3)
    waitForStatus(taskId, "completed")
    assertEquals(3, fileTasks(taskId, "completed").size)
    assertSameFiles()
  }
}
