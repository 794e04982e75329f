/*
 * Tests of the module's upload jobs, each calling CTUploadDownload functions by name through
 * HostCalls and checking the returned maps, the emitted events and the bytes written under an
 * HttpServer with CloudUploadHandlers registered on it. Setup clears the database singleton,
 * starts that server on a free loopback port, records every module event, and waits for the
 * module's startup restore to finish before any task is created. Teardown clears the tasks, puts
 * the upload concurrency back to 1 and stops the server. Waits poll a condition, calling js.pass
 * in between, and fail with the last eight events. Tests that pause, cancel or restart slow the
 * server with readDelayMs and upload an 8 MiB file, so the upload is still in flight when they
 * act.
 */
package com.telrerio.uploaddownload

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import com.telrerio.MainApplication
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadBatchRoom
import com.telrerio.uploaddownload.upload.UploadCreateFileApiConfig
import com.telrerio.uploaddownload.upload.UploadDatabase
import com.telrerio.uploaddownload.upload.UploadFileRoom
import com.telrerio.uploaddownload.upload.UploadForegroundService
import com.telrerio.uploaddownload.upload.UploadOptions
import com.telrerio.uploaddownload.upload.toJson
import host.HostCalls
import host.Outcome
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudUploadHandlers

/** The module's upload jobs, called as the JS side calls them, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner::class)
class UploadJobsTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  /**
   * Events can be added while the test thread reads them, so the list is synchronized and readers
   * copy it with toList() before filtering.
   */
  private val events = Collections.synchronizedList(mutableListOf<Pair<String, Map<String, Any?>>>())
  private lateinit var server: HttpServer
  private lateinit var cloud: CloudUploadHandlers

  @Before
  fun start() {
    // Clears the stored database instance, so none from an earlier test carries over.
    UploadDatabase.instance = null
    // Port 0 lets the OS choose a free loopback port; createFileUrl reads the chosen port back
    // from server.address.
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // Without an executor, HttpServer handles requests on a single thread, so one slowed request
    // would hold up every other one.
    server.executor = Executors.newCachedThreadPool()
    cloud = CloudUploadHandlers.register(server, tmp.newFolder("cloud"))
    server.start()
    // substringAfter('.') drops everything up to the first dot, so an event named
    // "X.uploadProgress" is stored as "uploadProgress", the form that statuses() and the waits
    // match on.
    app.expoModules.eventListener = { _, name, body -> events.add(name.substringAfter('.') to body.orEmpty()) }
    // The module launches its restore of stored tasks when it is created; a restore that looks for work while a
    // task is being created would start that task's scheduler before its files are stored.
    val moduleJob = CTUploadDownloadModule::class.java.getDeclaredField("moduleJob").apply { isAccessible = true }
    // The restore counts as finished once moduleJob has no child jobs left.
    waitFor("the module's restore") { (moduleJob.get(app.expoModules.modules["CTUploadDownload"]) as Job).children.none() }
  }

  @After
  fun stop() {
    // The delay is reset first so the clear below is not slowed; concurrency goes back to 1
    // because one test raises it to 3 and others rely on a single slot.
    cloud.readDelayMs = 0
    js.value("CTUploadDownload.clearAllUploadTasks")
    js.value("CTUploadDownload.setUploadGlobalConcurrency", 1)
    app.expoModules.destroy()
    server.stop(0)
  }

  /**
   * Seeding Random with the size gives each file fixed content that depends on its size.
   */
  private fun file(name: String, size: Int) = tmp.newFile(name).apply { writeBytes(Random(size).nextBytes(size)) }

  private val createFileUrl get() = "http://127.0.0.1:${server.address.port}/api/upload/create_file"

  private fun create(vararg files: File, options: Map<String, Any?> = emptyMap()): String =
    (js.value("CTUploadDownload.createUploadTask", mapOf(
      "folderId" to "f1",
      "taskName" to "Holiday",
      "files" to files.map { mapOf("uri" to Uri.fromFile(it).toString(), "fileName" to it.name, "fileSize" to it.length(), "filePath" to "photos/${it.name}") },
      "apiConfig" to mapOf("createFileApi" to mapOf("url" to createFileUrl)),
      "options" to mapOf("maxRetries" to 2, "retryDelayMs" to 50) + options
    )) as Map<*, *>)["taskId"] as String

  @Suppress("UNCHECKED_CAST")
  private fun task(taskId: String) = js.value("CTUploadDownload.getUploadTask", taskId) as Map<String, Any?>

  @Suppress("UNCHECKED_CAST")
  private fun fileTasks(taskId: String, vararg statuses: String) =
    (js.value("CTUploadDownload.getUploadFileTasks", mapOf("taskId" to taskId, "statusFilter" to statuses.toList().ifEmpty { null })) as Map<String, Any?>)["items"] as List<Map<String, Any?>>

  private fun waitFor(what: String, timeoutMs: Long = 30_000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!check()) {
      // The message carries the last eight events, so a timeout shows how far the job got.
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events: ${events.takeLast(8)}")
      js.pass(20)
    }
  }

  private fun waitForStatus(taskId: String, status: String) = waitFor("task $status") { task(taskId)["status"] == status }

  /** A slow server, and the moment its first bytes of [taskId] have arrived. */
  private fun uploadingSlowly(taskId: String, name: String = "v.mov") = waitFor("bytes to arrive") { fileTasks(taskId, "uploading").any { it["fileName"] == name } &&
    File(cloud.folder, ".uploads").listFiles { f -> f.name.endsWith(".part") && f.length() > 0 }?.isNotEmpty() == true }

  /**
   * Where the server keeps a finished file: the folderId f1, followed by the filePath given in
   * create.
   */
  private fun stored(name: String) = File(cloud.folder, "f1/photos/$name")

  /**
   * The status values, in arrival order, of one kind of event for one task.
   */
  private fun statuses(event: String, taskId: String) =
    events.toList().filter { it.first == event && it.second["taskId"] == taskId }.map { it.second["status"] }

  @Test
  fun createUploadTaskUploadsTheFilesWithProgress() {
    // 3,000 + 70,000 + 150,000 = 223,000 bytes, which is the transferredBytes expected once all
    // three files are done.
    val files = listOf(file("a.jpg", 3_000), file("b.jpg", 70_000), file("c.mov", 150_000))
    val taskId = create(*files.toTypedArray())
    waitForStatus(taskId, "completed")
    for (f in files) assertTrue(f.name, stored(f.name).readBytes().contentEquals(f.readBytes()))
    assertEquals(3, (task(taskId)["completedFiles"] as Number).toInt())
    assertEquals(223_000L, (task(taskId)["transferredBytes"] as Number).toLong())
    // The task emits exactly one status change, straight to completed.
    assertEquals(listOf("completed"), statuses("uploadTaskStatusChanged", taskId))
    assertEquals(3, statuses("uploadFileTaskStatusChanged", taskId).count { it == "completed" })
    // The last progress event of the task reports 1.0.
    assertEquals(1.0, events.toList().last { it.first == "uploadProgress" && it.second["taskId"] == taskId }.second["progress"])
  }

  @Test
  fun getUploadTaskAndGetAllUploadTasks() {
    val taskId = create(file("a.jpg", 1_000))
    waitForStatus(taskId, "completed")
    assertEquals("Holiday", task(taskId)["taskName"])
    @Suppress("UNCHECKED_CAST")
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.getAllUploadTasks") as List<Map<String, Any?>>).map { it["taskId"] })
    // js.call returns the Outcome, so the error code for an unknown id can be read instead of
    // being thrown.
    assertEquals("NOT_FOUND", (js.call("CTUploadDownload.getUploadTask", listOf("nope")) as Outcome.Error).code)
  }

  @Test
  fun getUploadFileTasksPagesSortsAndFilters() {
    // Sorted by file_path the files are a, b, c; offset 1 with limit 1 gives photos/b.jpg, total
    // 3, and hasMore true because 1 + 1 < 3.
    val taskId = create(file("c.jpg", 100), file("a.jpg", 200), file("b.jpg", 300))
    waitForStatus(taskId, "completed")
    @Suppress("UNCHECKED_CAST")
    val page = js.value("CTUploadDownload.getUploadFileTasks", mapOf("taskId" to taskId, "offset" to 1, "limit" to 1, "sortBy" to "file_path")) as Map<String, Any?>
    assertEquals(listOf("photos/b.jpg"), (page["items"] as List<Map<String, Any?>>).map { it["filePath"] })
    assertEquals(3, page["total"])
    assertEquals(true, page["hasMore"])
    assertEquals(emptyList<Any>(), fileTasks(taskId, "failed"))
  }

  @Test
  fun pauseUploadTaskThenResumeGoesOnFromTheServersOffset() {
    // A 5 ms read delay keeps the 8 MiB upload running long enough to be paused mid-transfer.
    cloud.readDelayMs = 5
    val video = file("v.mov", 8 * 1024 * 1024)
    val taskId = create(video)
    uploadingSlowly(taskId)
    js.value("CTUploadDownload.pauseUploadTask", taskId)
    assertEquals("paused", task(taskId)["status"])
    cloud.readDelayMs = 0
    js.value("CTUploadDownload.resumeUploadTask", taskId)
    waitForStatus(taskId, "completed")
    // The received chunks add up to exactly the file size, so the resume went on from the server's
    // offset and sent no byte twice.
    assertEquals(video.length(), cloud.receivedChunks.sum())
    assertTrue(stored("v.mov").readBytes().contentEquals(video.readBytes()))
  }

  @Test
  fun cancelUploadTaskStopsAndForgetsTheTask() {
    cloud.readDelayMs = 5
    val taskId = create(file("v.mov", 8 * 1024 * 1024))
    uploadingSlowly(taskId)
    @Suppress("UNCHECKED_CAST")
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.cancelUploadTask", taskId) as Map<String, Any?>)["cancelledTaskIds"])
    assertEquals("NOT_FOUND", (js.call("CTUploadDownload.getUploadTask", listOf(taskId)) as Outcome.Error).code)
    assertTrue(!stored("v.mov").exists())
  }

  @Test
  fun pauseUploadFileTaskThenResumeUploadFileTask() {
    cloud.readDelayMs = 5
    val taskId = create(file("v.mov", 8 * 1024 * 1024))
    uploadingSlowly(taskId)
    val fileTaskId = fileTasks(taskId).single()["fileTaskId"]
    js.value("CTUploadDownload.pauseUploadFileTask", fileTaskId)
    // Pausing the task's only file also moves the task itself to paused.
    assertEquals("paused", fileTasks(taskId).single()["status"])
    assertEquals("paused", task(taskId)["status"])
    cloud.readDelayMs = 0
    js.value("CTUploadDownload.resumeUploadFileTask", fileTaskId)
    waitForStatus(taskId, "completed")
    assertTrue(stored("v.mov").exists())
  }

  @Test
  fun cancelUploadFileTaskLeavesTheOtherFiles() {
    cloud.readDelayMs = 5
    val taskId = create(file("v.mov", 8 * 1024 * 1024), file("a.jpg", 1_000))
    uploadingSlowly(taskId)
    val video = fileTasks(taskId).single { it["fileName"] == "v.mov" }["fileTaskId"]
    js.value("CTUploadDownload.cancelUploadFileTask", video)
    cloud.readDelayMs = 0
    waitForStatus(taskId, "completed")
    // The canceled video is no longer counted, so the task totals one file.
    assertEquals(1, (task(taskId)["totalFiles"] as Number).toInt())
    // Sorted by name: a.jpg is completed and v.mov is canceled.
    assertEquals(listOf("completed", "canceled"), fileTasks(taskId).sortedBy { it["fileName"] as String }.map { it["status"] })
    assertTrue(!stored("v.mov").exists() && stored("a.jpg").exists())
  }

  @Test
  fun pauseAllThenResumeAllUploadTasks() {
    cloud.readDelayMs = 5
    val first = create(file("v.mov", 8 * 1024 * 1024))
    uploadingSlowly(first)
    // The second task is created while the first is still uploading, and pauseAll reports both of
    // them.
    val second = create(file("a.jpg", 1_000))
    @Suppress("UNCHECKED_CAST")
    val paused = js.value("CTUploadDownload.pauseAllUploadTasks") as Map<String, Any?>
    assertEquals(setOf(first, second), (paused["pausedTaskIds"] as List<*>).toSet())
    cloud.readDelayMs = 0
    @Suppress("UNCHECKED_CAST")
    val resumed = js.value("CTUploadDownload.resumeAllUploadTasks") as Map<String, Any?>
    assertEquals(setOf(first, second), (resumed["resumedTaskIds"] as List<*>).toSet())
    waitForStatus(first, "completed")
    waitForStatus(second, "completed")
  }

  @Test
  fun cancelAllUploadTasksCancelsEveryTask() {
    cloud.readDelayMs = 5
    val first = create(file("v.mov", 8 * 1024 * 1024))
    uploadingSlowly(first)
    val second = create(file("a.jpg", 1_000))
    js.value("CTUploadDownload.cancelAllUploadTasks")
    // Unlike cancelUploadTask, cancelAll leaves both tasks readable, each with status canceled.
    assertEquals(listOf("canceled", "canceled"), listOf(task(first)["status"], task(second)["status"]))
    assertTrue(!stored("v.mov").exists() && !stored("a.jpg").exists())
  }

  @Test
  fun clearAllUploadTasksForgetsEveryTask() {
    waitForStatus(create(file("a.jpg", 1_000)), "completed")
    js.value("CTUploadDownload.clearAllUploadTasks")
    assertEquals(emptyList<Any>(), js.value("CTUploadDownload.getAllUploadTasks"))
  }

  @Test
  fun retryFailedUploadFileTasksSendsTheFailedFilesAgain() {
    // One 403 is queued on the server; the file fails with HTTP_403, and the retry afterwards is
    // expected to succeed.
    cloud.faults.add(403)
    val taskId = create(file("a.jpg", 1_000))
    waitForStatus(taskId, "failed")
    @Suppress("UNCHECKED_CAST")
    assertEquals("HTTP_403", (fileTasks(taskId).single()["error"] as Map<String, Any?>)["code"])
    js.value("CTUploadDownload.retryFailedUploadFileTasks", taskId)
    waitForStatus(taskId, "completed")
    assertTrue(stored("a.jpg").exists())
  }

  @Test
  fun retryAllFailedUploadFileTasksSendsEveryFailedFileAgain() {
    // Two error statuses, 400 and 404, are queued, and each task is expected to fail on one of
    // them.
    cloud.faults.addAll(listOf(400, 404))
    val first = create(file("a.jpg", 1_000))
    waitForStatus(first, "failed")
    val second = create(file("b.jpg", 2_000))
    waitForStatus(second, "failed")
    js.value("CTUploadDownload.retryAllFailedUploadFileTasks")
    waitForStatus(first, "completed")
    waitForStatus(second, "completed")
  }

  @Test
  fun restartUploadingFileTasksStartsTheRunningFilesAgain() {
    cloud.readDelayMs = 5
    val video = file("v.mov", 8 * 1024 * 1024)
    val taskId = create(video)
    uploadingSlowly(taskId)
    js.value("CTUploadDownload.restartUploadingFileTasks", taskId)
    cloud.readDelayMs = 0
    waitForStatus(taskId, "completed")
    // At least two chunks arrive, so the restart sent the file again rather than leaving it as it
    // was.
    assertTrue(cloud.receivedChunks.size >= 2)
    assertTrue(stored("v.mov").readBytes().contentEquals(video.readBytes()))
  }

  @Test
  fun restartingAllUploadsAlsoStartsAFileThatWaitedForASlot() {
    cloud.readDelayMs = 5
    val first = create(file("v.mov", 8 * 1024 * 1024))
    uploadingSlowly(first)
    val second = create(file("a.jpg", 1_000))
    // The log shows that the a.jpg job started; js.pass(100) then gives that job time to settle
    // into waiting for the slot the video holds.
    waitFor("a.jpg to wait for the one slot") { events.toList().any { it.first == "log" && it.second["message"] == "Upload job started" && (it.second["data"] as Map<*, *>)["fileName"] == "a.jpg" } }
    js.pass(100)
    // A null task id restarts the uploading files of all tasks, which must also free the job that
    // waited for a slot.
    js.value("CTUploadDownload.restartUploadingFileTasks", null)
    cloud.readDelayMs = 0
    waitForStatus(first, "completed")
    waitForStatus(second, "completed")
  }

  @Test
  fun setAndGetUploadGlobalConcurrency() {
    js.value("CTUploadDownload.setUploadGlobalConcurrency", 3)
    assertEquals(3, js.value("CTUploadDownload.getUploadGlobalConcurrency"))
    // Zero is refused with SET_UPLOAD_CONCURRENCY_ERROR, and the earlier value of 3 stays.
    assertEquals("SET_UPLOAD_CONCURRENCY_ERROR", (js.call("CTUploadDownload.setUploadGlobalConcurrency", listOf(0)) as Outcome.Error).code)
    assertEquals(3, js.value("CTUploadDownload.getUploadGlobalConcurrency"))
  }

  @Test
  fun unfinishedUploadsAreRestoredWhenTheModuleIsCreatedAgain() {
    val left = file("left.jpg", 40_000)
    // The module is destroyed first, so the rows below are written as stored state and then found
    // when the module is created again.
    app.expoModules.destroy()
    val now = System.currentTimeMillis()
    runBlocking {
      val db = UploadDatabase.getInstance(app)
      // A batch b1 in uploading, with one file of left.length() bytes and nothing transferred yet.
      db.batchDao().insert(UploadBatchRoom("b1", "f1", null, "uploading", 1, 0, 0, 0, left.length(),
        UploadApiConfig(UploadCreateFileApiConfig(url = createFileUrl)).toJson(), UploadOptions().toJson(), now, now))
      db.fileDao().insert(UploadFileRoom("t1", "b1", "left.jpg", "photos/left.jpg", left.length(), null, Uri.fromFile(left).toString(),
        "uploading", 0, 0, 0, null, null, now, now))
    }
    // onCreate builds the modules again, and their restore picks up b1 and finishes it.
    app.onCreate()
    waitForStatus("b1", "completed")
    assertTrue(stored("left.jpg").readBytes().contentEquals(left.readBytes()))
  }

  @Test
  fun theForegroundServiceShowsTheUploadNotification() {
    cloud.readDelayMs = 5
    val taskId = create(file("v.mov", 8 * 1024 * 1024), options = mapOf("notification" to mapOf("title" to "Uploading {activeCount}")))
    // Takes started services one by one until it reaches the one whose action is START.
    val start = generateSequence { shadowOf(app).nextStartedService }.first { it.action == "com.telrerio.uploaddownload.upload.START" }
    // Runs the service with that intent through create and startCommand.
    val service = Robolectric.buildService(UploadForegroundService::class.java, start).create().startCommand(0, 1).get()
    // The service went to the foreground under notification id 3001.
    assertEquals(3001, shadowOf(service).lastForegroundNotificationId)
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    // The {activeCount} placeholder in the title is filled with 1, the one upload in progress.
    waitFor("the progress notification") { notifications.getNotification(3001)?.extras?.getCharSequence(Notification.EXTRA_TITLE) == "Uploading 1" }
    cloud.readDelayMs = 0
    waitForStatus(taskId, "completed")
    // After completion, a service start with the STOP action is expected.
    waitFor("the service stopped") { shadowOf(app).nextStartedService?.action == "com.telrerio.uploaddownload.upload.STOP" }
  }
}
