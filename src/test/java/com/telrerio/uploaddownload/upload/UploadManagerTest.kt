/*
 * Exercises UploadManager end to end against an HTTP server on a loopback port that the OS picks,
 * with upload handlers that write into a temporary folder. Each test writes random local files,
 * creates a batch through createBatch, and then polls getBatch until the batch reaches one of the
 * expected statuses. It then checks the stored server files, the sizes of the chunk PUTs the
 * server received, and the events recorded by the manager's callback. start() resets the database
 * singleton and limits the manager to one upload at a time, and stop() clears all tasks before
 * stopping the server. Queued HTTP faults and a per-read delay on the server force retries,
 * failures and pauses at known points.
 */
package com.telrerio.uploaddownload.upload

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.cloud.CloudUploadHandlers

/**
 * The upload rules, through UploadManager as the module creates it, against the upload side of
 * the cloud API stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class UploadManagerTest {
    /**
     * Gives each test a fresh root, and both the local files and the server's storage folder live
     * under it, so no file carries over from one test to the next.
     */
    @get:Rule val temp = TemporaryFolder()

    private lateinit var server: HttpServer
    private lateinit var cloud: CloudUploadHandlers
    private lateinit var manager: UploadManager
    /**
     * Holds each emitted event as a (name, body) pair in arrival order, and the copy-on-write list
     * lets a test filter it while the manager is still appending.
     */
    private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

    @Before
    fun start() {
        // Dropping the static instance makes the next getInstance call open a database for this
        // test's application instead of reusing one left by an earlier test.
        UploadDatabase.instance = null
        // Port 0 lets the OS choose a free port; upload() and the restore test read it back from
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Without an executor every exchange runs on the server's single dispatcher thread, so one
        // delayed handler would hold up all other requests.
        server.executor = Executors.newCachedThreadPool()
        // Handlers must be registered before start(); the folder receives finished files under f1/
        // and partial uploads under .uploads.
        cloud = CloudUploadHandlers.register(server, temp.newFolder("cloud"))
        server.start()
        manager = UploadManager(RuntimeEnvironment.getApplication(), { name, body -> events.add(name to body) })
        // With one slot, files upload strictly one after another, which fixes the chunk order
        // checked in the first test and keeps the second batch waiting in the single-file pause
        // test.
        runBlocking { manager.setGlobalConcurrency(1) }
    }

    @After
    fun stop() {
        // Tasks are cleared first so no upload is still running against a stopped server when the
        // next test begins.
        runBlocking { manager.clearAllTasks() }
        server.stop(0)
    }

    /**
     * Random is seeded with the size, so two files of equal size get identical bytes and the
     * content is the same on every run.
     */
    private fun localFile(name: String, size: Int): File =
        temp.newFile(name).apply { writeBytes(Random(size).nextBytes(size)) }

    private fun input(file: File, remotePath: String = "docs/${file.name}") =
        UploadFileInput(Uri.fromFile(file).toString(), file.name, file.length(), remotePath, "application/octet-stream")

    /**
     * Every batch targets folder f1 and this server's create_file endpoint; the 10 ms retry delay
     * keeps retry tests fast, and the call returns the new batch id.
     */
    private fun upload(vararg files: UploadFileInput, maxRetries: Int = 3): String = runBlocking {
        manager.createBatch(CreateUploadBatchParams(
            folderId = "f1",
            apiConfig = UploadApiConfig(UploadCreateFileApiConfig(url = "http://127.0.0.1:${server.address.port}/api/upload/create_file")),
            files = files.toList(),
            options = UploadOptions(maxRetries = maxRetries, retryDelayMs = 10)
        ))
    }

    /**
     * Polls every 20 ms for up to 60 s; on timeout the error carries the batch, its files and the
     * last 40 ".log" events so the failure can be read without rerunning.
     */
    private fun awaitBatch(batchId: String, vararg statuses: String): UploadBatchTask {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            val batch = runBlocking { manager.getBatch(batchId) }!!
            if (batch.status in statuses) return batch
            Thread.sleep(20)
        }
        throw AssertionError("batch $batchId never reached ${statuses.toList()}: ${runBlocking { manager.getBatch(batchId) }} ${files(batchId)} " +
            events.filter { it.first.endsWith(".log") }.takeLast(40).joinToString("\n") { "${it.second["action"]} ${it.second["message"]} ${it.second["data"]}" })
    }

    private fun files(batchId: String) = runBlocking { manager.getFiles(batchId) }

    /**
     * The server keeps each file at <cloud folder>/f1/<remotePath>, so this maps a remote path to
     * the bytes actually received.
     */
    private fun stored(path: String) = File(cloud.folder, "f1/$path")

    @Test
    fun filesUploadInChunksOfAtMost128MiBAndEndCompleted() {
        val small = localFile("small.txt", 10_000)
        // 134,217,728 + 300,000 bytes, so the file needs one full 128 MiB chunk plus a
        // 300,000-byte remainder.
        val big = localFile("big.bin", 128 * 1024 * 1024 + 300_000)
        val batchId = upload(input(small), input(big))

        val batch = awaitBatch(batchId, "completed", "failed")
        assertEquals("completed", batch.status)
        // In arrival order: the small file's single chunk, then the big file's 134,217,728-byte
        // chunk and its 300,000-byte tail.
        assertEquals(listOf(10_000L, 134_217_728L, 300_000L), cloud.receivedChunks.toList())
        assertArrayEquals(small.readBytes(), stored("docs/small.txt").readBytes())
        assertEquals(big.length(), stored("docs/big.bin").length())
        // Each file task must end completed with uploadedBytes equal to fileSize, i.e. progress
        // reached the whole file.
        assertTrue(files(batchId).all { it.status == "completed" && it.uploadedBytes == it.fileSize })
        // The big file starts uploading once a chunk; the batch's own event says completed
        fun statuses(name: String) = events.filter { it.first == "ct-upload-download.uploadFileTaskStatusChanged" && it.second["fileName"] == name }.map { it.second["status"] }
        assertEquals(listOf("uploading", "completed"), statuses("small.txt"))
        assertEquals(listOf("uploading", "uploading", "completed"), statuses("big.bin"))
        assertTrue(events.any { it.first == "ct-upload-download.uploadTaskStatusChanged" && it.second["status"] == "completed" })
    }

    @Test
    fun aFileTheServerHoldsIsCompletedWithoutSendingItsBytes() {
        val file = localFile("photo.jpg", 200_000)
        awaitBatch(upload(input(file)), "completed")
        // Counts the PUTs made so far, so the second upload's effect can be measured on its own.
        val putsBefore = cloud.receivedChunks.size

        // The same content under a different remote path.
        val second = upload(input(file, "copies/photo.jpg"))
        assertEquals("completed", awaitBatch(second, "completed", "failed").status)
        // No chunk was sent, yet the next line finds the bytes stored, so the server produced the
        // copy from content it already held.
        assertEquals(putsBefore, cloud.receivedChunks.size)
        assertArrayEquals(file.readBytes(), stored("copies/photo.jpg").readBytes())
    }

    @Test
    fun aNameTheServerRenamesIsUploadedUnderTheNewName() {
        // A different file already occupies docs/report.txt, so the server must pick another name
        // for the upload.
        stored("docs").mkdirs()
        stored("docs/report.txt").writeText("other content")
        val file = localFile("report.txt", 5_000)
        val batchId = upload(input(file))
        awaitBatch(batchId, "completed")
        // The file task records the name the server chose, not the one requested.
        assertEquals("docs/report (1).txt", files(batchId).single().remotePath)
        assertArrayEquals(file.readBytes(), stored("docs/report (1).txt").readBytes())
    }

    @Test
    fun aPausedUploadResumesFromTheServersOffset() {
        // Slows the server's reading so the single PUT is still in flight when the loop below sees
        // its first bytes.
        cloud.readDelayMs = 5
        // At 12 MiB the file fits in one chunk, so any second PUT can only come from the pause and
        // resume.
        val file = localFile("video.mp4", 12 * 1024 * 1024)
        val batchId = upload(input(file))
        val parts = File(cloud.folder, ".uploads")
        val deadline = System.currentTimeMillis() + 30_000
        // Waits until a non-empty .part file exists, meaning the server has stored part of the
        // upload; the assertion fails the test after 30 s.
        while (parts.listFiles { f -> f.name.endsWith(".part") && f.length() > 0 }.isNullOrEmpty()) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(5)
        }
        // pauseBatch answers with the ids it paused, here just the batch id.
        assertEquals(listOf(batchId), runBlocking { manager.pauseBatch(batchId) }["pausedTaskIds"])
        awaitBatch(batchId, "paused")
        // Full speed is restored before resuming so the rest of the file arrives quickly.
        cloud.readDelayMs = 0

        assertEquals(listOf(batchId), runBlocking { manager.resumeBatch(batchId) }["resumedTaskIds"])
        assertEquals("completed", awaitBatch(batchId, "completed", "failed").status)
        // Two PUTs, and together they carried the file once: the second began where the server stood
        assertEquals(2, cloud.receivedChunks.size)
        // Had the resume restarted from byte zero, the two PUTs would add up to more than the file
        // length.
        assertEquals(file.length(), cloud.receivedChunks.sum())
        assertArrayEquals(file.readBytes(), stored("docs/video.mp4").readBytes())
    }

    @Test
    fun serverErrorsAreRetriedButClientErrorsAreFinal() {
        // Two server errors in a row; the file gets past both and completes with retryCount 2.
        cloud.faults.addAll(listOf(500, 503))
        val retried = upload(input(localFile("a.txt", 1_000)))
        assertEquals("completed", awaitBatch(retried, "completed", "failed").status)
        assertEquals(2, files(retried).single().retryCount)

        // A single 403 fails the file at its first attempt even though maxRetries is 3, leaving
        // retryCount at 1.
        cloud.faults.add(403)
        val refused = upload(input(localFile("b.txt", 1_000)))
        assertEquals("failed", awaitBatch(refused, "completed", "failed").status)
        val file = files(refused).single()
        assertEquals("failed", file.status)
        // Both the code and the message of the error are "HTTP_403".
        assertEquals(UploadError("HTTP_403", "HTTP_403"), file.error)
        assertEquals(1, file.retryCount)
        assertTrue(!stored("docs/b.txt").exists())

        // Retrying the failed file sends it again from the start
        runBlocking { manager.retryFailedFiles(refused) }
        assertEquals("completed", awaitBatch(refused, "completed").status)
        // The retried upload stored the whole 1,000-byte file.
        assertEquals(1_000L, stored("docs/b.txt").length())
    }

    @Test
    fun fileTasksArePagedSortedAndFiltered() {
        // One 403 fails exactly one of the four files; which one depends on upload order, so the
        // assertions below derive it from the results.
        cloud.faults.add(403)
        val names = listOf("d.txt", "b.txt", "c.txt", "a.txt")
        // maxRetries = 0 means the refused file fails at once, and the batch ends failed.
        val batchId = upload(*names.map { input(localFile(it, 100)) }.toTypedArray(), maxRetries = 0)
        awaitBatch(batchId, "failed")
        fun page(offset: Int, limit: Int, statuses: List<String>?, sortBy: UploadFileTaskSortBy) = runBlocking {
            manager.getFilesPaginated(UploadManager.GetUploadFilesParams(batchId, offset, limit, statuses, sortBy))
        }

        // STATUS_PRIORITY puts the failed file first; a page of 2 out of 4 rows leaves hasMore
        // true.
        val byStatus = page(0, 2, null, UploadFileTaskSortBy.STATUS_PRIORITY)
        assertEquals(listOf("failed", "completed"), byStatus.items.map { it.status })
        assertEquals(4, byStatus.total)
        assertTrue(byStatus.hasMore)
        val completed = page(1, 10, listOf("completed"), UploadFileTaskSortBy.FILE_PATH)
        // The three completed paths sorted as FILE_PATH sorts them; offset 1 skips the first, so
        // the page holds the other two.
        val completedPaths = names.filter { n -> n != byStatus.items[0].fileName }.map { "docs/$it" }.sorted()
        assertEquals(completedPaths.drop(1), completed.items.map { it.remotePath })
        // total counts every row matching the filter regardless of offset and limit; 1 + 2 = 3
        // rows seen, so hasMore is false.
        assertEquals(3, completed.total)
        assertTrue(!completed.hasMore)
    }

    @Test
    fun pausingResumingAndCancelingSingleFiles() {
        // The one upload slot is held by a slow file, so the second batch's files wait for it
        cloud.readDelayMs = 20
        // 4 MiB read with a 20 ms delay keeps the only slot busy long enough for the steps below.
        val big = localFile("one.bin", 4 * 1024 * 1024)
        val first = upload(input(big))
        // The task id is captured now because it is reused later to pause and resume this file.
        val running = files(first).single()
        val deadline = System.currentTimeMillis() + 30_000
        while (files(first).single().status != "uploading") {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(5)
        }
        val second = upload(input(localFile("wait.txt", 1_000)), input(localFile("drop.txt", 2_000)))
        // Sorting by name puts drop.txt before wait.txt.
        val (dropped, waiting) = files(second).sortedBy { it.fileName }.let { it[0] to it[1] }
        // The batch already reports uploading while its files wait for the slot.
        awaitBatch(second, "uploading")

        assertEquals(listOf(waiting.taskId), runBlocking { manager.pauseFile(waiting.taskId) }["pausedTaskIds"])
        assertEquals(listOf(dropped.taskId), runBlocking { manager.cancelFile(dropped.taskId) }["cancelledTaskIds"])
        // With drop.txt cancelled and wait.txt paused, the batch reports paused, and its totals
        // shrink to the one remaining file of 1,000 bytes.
        val paused = awaitBatch(second, "paused")
        assertEquals(1, paused.totalFiles)
        assertEquals(1_000L, paused.totalBytes)
        // Pausing the running file of the first batch frees the slot.
        assertEquals(listOf(running.taskId), runBlocking { manager.pauseFile(running.taskId) }["pausedTaskIds"])
        awaitBatch(first, "paused")

        cloud.readDelayMs = 0
        // The waiting file is resumed first and can take the free slot; the big file follows.
        assertEquals(listOf(waiting.taskId), runBlocking { manager.resumeFile(waiting.taskId) }["resumedTaskIds"])
        assertEquals(listOf(running.taskId), runBlocking { manager.resumeFile(running.taskId) }["resumedTaskIds"])
        assertEquals("completed", awaitBatch(second, "completed", "failed").status)
        assertEquals("completed", awaitBatch(first, "completed", "failed").status)
        // A file status reads "canceled", while the key returned by cancelFile is
        // "cancelledTaskIds".
        assertEquals(listOf("canceled", "completed"), files(second).sortedBy { it.fileName }.map { it.status })
        assertTrue(!stored("docs/drop.txt").exists())
        // The big file ends intact after its own pause and resume.
        assertArrayEquals(big.readBytes(), stored("docs/one.bin").readBytes())
    }

    @Test
    fun anUnfinishedBatchIsTakenUpAgainByTheNextManager() {
        val file = localFile("left.txt", 50_000)
        val now = System.currentTimeMillis()
        val apiConfig = UploadApiConfig(UploadCreateFileApiConfig(url = "http://127.0.0.1:${server.address.port}/api/upload/create_file"))
        runBlocking {
            val db = UploadDatabase.getInstance(RuntimeEnvironment.getApplication())
            // Rows written straight into the database, as an earlier process would leave them:
            // batch b1 and its file t1 both still uploading, with nothing uploaded yet.
            db.batchDao().insert(UploadBatchRoom("b1", "f1", null, "uploading", 1, 0, 0, 0, file.length(), apiConfig.toJson(), UploadOptions().toJson(), now, now))
            db.fileDao().insert(UploadFileRoom("t1", "b1", "left.txt", "docs/left.txt", file.length(), null, Uri.fromFile(file).toString(),
                "uploading", 0, 0, 0, null, null, now, now))
            // A second manager, without an event callback, takes up the stored rows; awaitBatch
            // then reads progress through the test's own manager, which uses the same database.
            UploadManager(RuntimeEnvironment.getApplication()).restoreActiveTasks()
        }
        assertEquals("completed", awaitBatch("b1", "completed", "failed").status)
        assertArrayEquals(file.readBytes(), stored("docs/left.txt").readBytes())
    }

    @Test
    fun aFileThatDoesNotExistEndsFailedWithItsError() {
        // Points at a file that was never created, with a declared size of 100 bytes and no MIME
        // type.
        val missing = UploadFileInput(Uri.fromFile(File(temp.root, "gone.txt")).toString(), "gone.txt", 100, "docs/gone.txt", null)
        val batchId = upload(missing, maxRetries = 0)
        assertEquals("failed", awaitBatch(batchId, "completed", "failed").status)
        val error = files(batchId).single().error!!
        // The file's error carries code UPLOAD_ERROR and message INPUT_STREAM_ERROR.
        assertEquals("UPLOAD_ERROR", error.code)
        assertEquals("INPUT_STREAM_ERROR", error.message)
        assertTrue(events.any { it.first == "ct-upload-download.uploadFileTaskStatusChanged" && it.second["status"] == "failed" })
    }
}
