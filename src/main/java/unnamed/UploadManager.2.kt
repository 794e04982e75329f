/*
 * Runs the upload of one batch as a loop of rounds and keeps per-batch state in concurrent maps
 * shared across coroutines. runScheduler loads the batch record and its options, then rechecks for
 * a pause or cancel before it starts the foreground notification. Each round reads up to a
 * configured number of pending files, uploads them in parallel, refreshes batch progress and waits
 * briefly before the next round. Setting a batch's entry in pausedBatches to true makes the loop
 * stop at its next check, and the scheduler removes its runningSchedulers entry whenever it
 * returns early or leaves the loop.
 */
package unnamed

import android.content.Context
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadDatabase
import com.telrerio.uploaddownload.upload.UploadOptions
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentHashMap

class UploadManager(
    val context: Context,
    val eventEmitter: UploadEventEmitter,
    val scope: SchedulerScope,
    val database: UploadDatabase,
    val notifier: UploadNotifier,
    val progressTracker: ProgressTracker,
    val taskLock: TaskLock,
    val notificationIntervalMs: Long,
) {

    /**
     * runScheduler removes a batch's entry on each early return and, through its finally block, on
     * any exit from the round loop.
     */
    val runningSchedulers = ConcurrentHashMap<String, Any>()
    val cancelledBatches = ConcurrentHashMap<String, Any>()
    val finishedBatches = ConcurrentHashMap<String, Any>()
    /**
     * Only an explicit true counts as paused, so a missing key and false both let a batch run;
     * runScheduler writes true itself when only paused files are left.
     */
    val pausedBatches = ConcurrentHashMap<String, Boolean>()
    val batchProgress = ConcurrentHashMap<String, Any>()
    val batchStatuses = ConcurrentHashMap<String, Any>()
    val fileStates = ConcurrentHashMap<String, Any>()
    val uploadJobs = ConcurrentHashMap<String, Any>()
    val speedSamples = ConcurrentHashMap<String, Any>()
    val activeSchedulers: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    @Volatile
    var activeUploadCount: Int = 0

    @Volatile
    var lastNotificationTime: Long = 0L

    // Loads the batch, then uploads its pending files in rounds until none are left,
    // the batch is paused, or only paused files remain.
    suspend fun runScheduler(batchId: String) {
        emitLog("debug", "runScheduler", "Starting scheduler", mapOf("batchId" to batchId))
        val batch = database.batchDao().getBatch(batchId)
        if (batch == null) {
            emitLog("error", "runScheduler", "Batch not found", mapOf("batchId" to batchId))
            runningSchedulers.remove(batchId)
            return
        }
        val options = UploadOptions.fromJson(batch.optionsJson)
        val apiConfig = UploadApiConfig.fromJson(batch.apiConfigJson)
        emitLog(
            "debug", "runScheduler", "Batch loaded",
            mapOf("batchId" to batchId, "status" to batch.status, "totalFiles" to batch.totalFiles)
        )

        // The batch is read a second time so that a pause or cancel stored after the first read
        // still stops the start; the in-memory flag also catches a pause not yet saved to the
        // database.
        val current = database.batchDao().getBatch(batchId)
        if (current == null ||
            pausedBatches[batchId] == true ||
            current.status == "paused" ||
            current.status == "canceled"
        ) {
            emitLog(
                "debug", "runScheduler", "Batch was paused or cancelled before activation",
                mapOf(
                    "batchId" to batchId,
                    "status" to current?.status,
                    "isPaused" to (pausedBatches[batchId] == true)
                )
            )
            runningSchedulers.remove(batchId)
            return
        }

        startForegroundNotification(options.notificationOptions, false)
        notifyBatchStarted(batchId)
        // The flag is checked again because a pause can arrive while the notification starts; this
        // return comes before the try, so the entry must be removed here by hand.
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
            runningSchedulers.remove(batchId)
            return
        }

        try {
            while (true) {
                if (pausedBatches[batchId] == true) {
                    emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
                    break
                }
                // The size is read every round, so a new setting takes effect from the next round.
                val batchSize = SchedulerSettings.batchSize
                emitLog(
                    "debug", "runScheduler", "Scheduling batch",
                    mapOf("batchId" to batchId, "batchSize" to batchSize)
                )
                // With a batch size of 3 and 7 pending files, the rounds take 3, 3 and 1 files and
                // the fourth query is empty; this holds only if each upload moves its file out of
                // pending, or the same files are read again.
                val pendingFiles = database.fileDao().getFilesByStatus(batchId, listOf("pending"), batchSize)
                emitLog(
                    "debug", "runScheduler", "Got pending files",
                    mapOf(
                        "batchId" to batchId,
                        "pendingFilesCount" to pendingFiles.size,
                        "fileNames" to pendingFiles.map { it.fileName }
                    )
                )

                if (pendingFiles.isEmpty()) {
                    val uploadingFiles = database.fileDao().getFilesByStatus(batchId, listOf("uploading"), 1)
                    emitLog(
                        "debug", "runScheduler", "No pending files",
                        mapOf("batchId" to batchId, "uploadingFilesCount" to uploadingFiles.size)
                    )
                    // If any file is still uploading, the loop ends without completing or pausing
                    // the batch.
                    if (uploadingFiles.isEmpty()) {
                        val pausedFiles = database.fileDao().getFilesByStatus(batchId, listOf("paused"), 1)
                        if (pausedFiles.isEmpty()) {
                            completeBatch(batchId)
                        } else {
                            // Only paused files remain: mark the whole batch as paused.
                            pausedBatches[batchId] = true
                            database.batchDao().updateStatus(batchId, "paused")
                            updateBatchStatus(batchId, "paused")
                        }
                    }
                    break
                }

                // coroutineScope returns only after every async child finishes, and a failing
                // upload cancels the others in the round and throws out of runScheduler.
                val jobs = coroutineScope {
                    pendingFiles.map { file ->
                        async { uploadFile(file, batchId, batch, apiConfig, options) }
                    }
                }
                if (jobs.isNotEmpty()) {
                    jobs.awaitAll()
                    refreshBatchProgress(batchId)
                }
                emitLog(
                    "debug", "runScheduler", "Batch completed",
                    mapOf("batchId" to batchId, "processedFiles" to pendingFiles.size)
                )
                // The pause between rounds is also a point where cancelling the coroutine takes
                // effect.
                delay(100L)
            }
        } finally {
            runningSchedulers.remove(batchId)
        }
    }
}
