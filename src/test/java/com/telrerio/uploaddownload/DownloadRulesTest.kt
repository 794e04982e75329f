/*
 * Robolectric tests of the download rules, reached two ways: directly through ApiClient,
 * FileExporter and DownloadLimiter, and by name through HostCalls the way the JS side calls the
 * module. Before each test a CloudServer starts over a fresh folder that holds one 50,000-byte
 * file under folder f. The module's download tasks are cleared both then and after, so no task
 * carries over from one test into the next. The polling tests re-read state and call js.pass
 * between reads until the wanted status appears or a wall-clock deadline passes.
 */
package com.telrerio.uploaddownload

import android.os.Environment
import com.telrerio.MainApplication
import com.telrerio.uploaddownload.download.ApiClient
import com.telrerio.uploaddownload.download.DownloadApiConfig
import com.telrerio.uploaddownload.download.DownloadLimiter
import com.telrerio.uploaddownload.download.FileExporter
import com.telrerio.uploaddownload.download.GetDownloadUrlApiConfig
import com.telrerio.uploaddownload.download.ListFilesApiConfig
import com.telrerio.uploaddownload.download.UrlExpiredException
import host.HostCalls
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.cloud.CloudServer
import unnamed.ConflictPolicy
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/** The rules that the download jobs rest on: resume, conflicts, retries, status transitions, the limiter. */
@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val js = HostCalls(app)
  private lateinit var server: CloudServer
  /**
   * Seeded with 7, so every run compares against the same 50,000 bytes.
   */
  private val bytes = Random(7).nextBytes(50_000)

  @Before
  fun start() {
    val source = tmp.newFolder("cloud")
    // The file lives under f, the folder_id that the list config sends, so the listing holds
    // exactly this one item and single() succeeds.
    File(source, "f/data.bin").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
    // The server is given port 0 and its URLs are read back from baseUrl, so nothing depends on a
    // fixed port.
    server = CloudServer(0, source).start()
    js.value("CTUploadDownload.clearAllDownloadTasks")
  }

  @After
  fun stop() {
    // The clear goes through the module, so it runs before the modules are destroyed; the server
    // stops last.
    js.value("CTUploadDownload.clearAllDownloadTasks")
    app.expoModules.destroy()
    server.stop()
  }

  /**
   * A getter rather than a stored value, so each use reads baseUrl from the server started for the
   * current test.
   */
  private val config get() = DownloadApiConfig(
    ListFilesApiConfig(url = "${server.baseUrl}/api/files/list", body = mapOf("folder_id" to "f")),
    GetDownloadUrlApiConfig(url = "${server.baseUrl}/api/files/download_url")
  )

  @Test
  fun aDownloadResumesFromTheTempFileOffset() = runBlocking {
    val client = ApiClient()
    val item = client.fetchFileList(config, null).results.single()
    // The temp file already holds the first 20,000 bytes, so a download from offset 20,000 must
    // append the other 30,000 to end up equal to bytes.
    val temp = tmp.newFile("data.part").apply { writeBytes(bytes.copyOf(20_000)) }
    var firstReport = -1L
    client.downloadFile(client.fetchDownloadUrl(config, item.downloadSign), null, temp.path, 20_000, { done, total ->
      if (firstReport < 0) firstReport = done
      assertEquals(50_000L, total)
    })
    assertArrayEquals(bytes, temp.readBytes())
    // The first report must already count the 20,000 resumed bytes plus at most 8,192 new ones,
    // giving 20,001..28,192; a count that started from zero would fall below this range.
    assertEquals(true, firstReport in 20_001..28_192)
    // Offset at the end: nothing more to fetch, the file stays whole.
    client.downloadFile(client.fetchDownloadUrl(config, item.downloadSign), null, temp.path, 50_000, { _, _ -> })
    assertArrayEquals(bytes, temp.readBytes())
    // A TTL of 0 makes each fetched URL already expired when it is used, so the download from
    // offset 0 must raise UrlExpiredException.
    server.urlTtlMs = 0
    assertThrows(UrlExpiredException::class.java) {
      // assertThrows takes a plain lambda, so the suspend call is wrapped in its own runBlocking.
      runBlocking { client.downloadFile(client.fetchDownloadUrl(config, item.downloadSign), null, temp.path, 0, { _, _ -> }) }
    }
    // runBlocking yields its last value, and the test method has to return Unit, not the exception
    // that assertThrows returned.
    Unit
  }

  @Test
  fun theConflictPolicyDecidesWhatHappensToATakenName() = runBlocking {
    val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    val exporter = FileExporter(app)
    // A file already at c/x.txt holding "old" makes the name taken for each policy below.
    val old = File(downloads, "c/x.txt").apply { parentFile!!.mkdirs(); writeText("old") }
    fun source() = tmp.newFile().apply { writeText("new") }.path
    // SKIP returns the existing path and leaves its content alone.
    assertEquals(old.path, exporter.exportToDownloads(source(), "c/x.txt", ConflictPolicy.SKIP))
    assertEquals("old", old.readText())
    // RENAME keeps the old file and writes beside it, with " (1)" inserted before the extension.
    assertEquals(File(downloads, "c/x (1).txt").path, exporter.exportToDownloads(source(), "c/x.txt", ConflictPolicy.RENAME))
    assertEquals("old", old.readText())
    // OVERWRITE keeps the path and replaces the content.
    assertEquals(old.path, exporter.exportToDownloads(source(), "c/x.txt", ConflictPolicy.OVERWRITE))
    assertEquals("new", old.readText())
    // A name that climbs out of Downloads stays inside it.
    assertEquals(File(downloads, "etc/y.txt").path, exporter.exportToDownloads(source(), "../../etc/y.txt", ConflictPolicy.SKIP))
  }

  @Test
  fun aFileFailsAfterMaxRetriesPlusOneAttemptsWithUrlExpired() {
    server.urlTtlMs = 0
    // maxRetries 2 with a TTL of 0 means 1 + 2 = 3 attempts, each refused as expired, before the
    // file is marked failed.
    val taskId = (js.value("CTUploadDownload.createDownloadTask", mapOf(
      "folderId" to "f", "folderName" to "F",
      "apiConfig" to mapOf(
        "listFilesApi" to mapOf("url" to "${server.baseUrl}/api/files/list", "body" to mapOf("folder_id" to "f")),
        "getDownloadUrlApi" to mapOf("url" to "${server.baseUrl}/api/files/download_url")
      ),
      "options" to mapOf("maxRetries" to 2, "retryDelayMs" to 50)
    )) as Map<*, *>)["taskId"]
    val end = System.currentTimeMillis() + 20_000
    // Returns the task's only file, or null while no file is listed yet.
    fun files() = ((js.value("CTUploadDownload.getDownloadFileTasks", mapOf("taskId" to taskId)) as Map<*, *>)["items"] as List<*>).singleOrNull() as Map<*, *>?
    while (files()?.get("status") != "failed" && System.currentTimeMillis() < end) js.pass(50)
    val file = files()!!
    assertEquals("URL_EXPIRED", (file["error"] as Map<*, *>)["code"])
    // The first attempt plus two retries gives retryCount 3 and three refusals counted by the
    // server.
    assertEquals(3, file["retryCount"])
    assertEquals(3, server.refusedDownloads.get())
  }

  @Test
  fun pausingAPausedTaskAndResumingARunningOneChangeNothing() {
    // Each chunk is slowed by 40 ms, so the task stays in downloading while it is paused.
    server.chunkDelayMs = 40
    val taskId = (js.value("CTUploadDownload.createDownloadTask", mapOf(
      "folderId" to "f", "folderName" to "F",
      "apiConfig" to mapOf(
        "listFilesApi" to mapOf("url" to "${server.baseUrl}/api/files/list", "body" to mapOf("folder_id" to "f")),
        "getDownloadUrlApi" to mapOf("url" to "${server.baseUrl}/api/files/download_url")
      ),
      "options" to emptyMap<String, Any>()
    )) as Map<*, *>)["taskId"]
    val end = System.currentTimeMillis() + 10_000
    while ((js.value("CTUploadDownload.getDownloadTask", taskId) as Map<*, *>)["status"] != "downloading" && System.currentTimeMillis() < end) js.pass(20)
    // resumeAll does not restart a task that is already running; it reports that task under
    // alreadyRunningIds.
    assertEquals(listOf(taskId), (js.value("CTUploadDownload.resumeAllDownloadTasks") as Map<*, *>)["alreadyRunningIds"])
    js.value("CTUploadDownload.pauseDownloadTask", taskId)
    val events = mutableListOf<String>()
    // The listener is attached after the first pause, so it records only what the second pause
    // might emit.
    app.expoModules.eventListener = { _, name, body -> if (name.endsWith("downloadTaskStatusChanged")) events.add(body!!["status"] as String) }
    js.value("CTUploadDownload.pauseDownloadTask", taskId)
    js.pass(200)
    // Pausing an already paused task must emit no status change within the 200 ms window and must
    // leave the status at paused.
    assertEquals(emptyList<String>(), events)
    assertEquals("paused", (js.value("CTUploadDownload.getDownloadTask", taskId) as Map<*, *>)["status"])
  }

  @Test
  fun theLimiterHoldsToTheGlobalConcurrency() = runBlocking {
    // Sets the limit, runs eight coroutines on IO that each hold a slot for 30 ms, and returns the
    // highest number seen holding slots at once; with limit 2 and eight callers, that peak should
    // be exactly 2.
    suspend fun most(limit: Int): Int {
      DownloadLimiter.setGlobalConcurrency(limit)
      val running = AtomicInteger()
      val most = AtomicInteger()
      (1..8).map {
        async(kotlinx.coroutines.Dispatchers.IO) {
          DownloadLimiter.withDownloadSlot {
            most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            delay(30)
            running.decrementAndGet()
          }
        }
      }.awaitAll()
      return most.get()
    }
    assertEquals(2, most(2))
    assertEquals(4, most(4))
    assertEquals(1, most(1))
    // A shrink from 3 to 1 canceled while it waits for busy slots keeps the limit of the slots it took back.
    DownloadLimiter.setGlobalConcurrency(3)
    val holding = AtomicInteger()
    val release = CompletableDeferred<Unit>()
    // Three holders take all three slots and keep them until release completes.
    val holders = (1..3).map { launch(Dispatchers.IO) { DownloadLimiter.withDownloadSlot { holding.incrementAndGet(); release.await() } } }
    // Polls until all three holders are inside, so the shrink below finds every slot busy.
    while (holding.get() < 3) delay(10)
    // The shrink to 1 has to wait for busy slots, so it is still waiting when it is canceled 100
    // ms later.
    val shrink = launch(Dispatchers.IO) { DownloadLimiter.setGlobalConcurrency(1) }
    delay(100)
    shrink.cancelAndJoin()
    release.complete(Unit)
    holders.joinAll()
    assertEquals(1, most(1))
    // A limit of 0 is rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { runBlocking { DownloadLimiter.setGlobalConcurrency(0) } }
    Unit
  }
}
