/*
 * Runs folder download tasks: it pages a folder's file list from the server into DownloadDatabase,
 * then downloads each file either in-process through ApiClient, under DownloadLimiter slots, or in
 * batches through SystemDownloadEngine on the Android download service. Task and file rows hold
 * the lasting state. In-memory maps keyed by task id (activeJobs, isPaused, systemEngines,
 * taskEngineType) and by file task id (fileJobs, activeOkHttpCalls) track running work, so that
 * pause, resume, cancel and restart can stop it. Each state change goes out through eventEmitter
 * as a Bundle, with progress throttled and speed smoothed, and a foreground service is started and
 * stopped around active work. The small job classes at the end carry the system engine callbacks
 * and the restore of a task.
 */
package com.telrerio.uploaddownload.download

import android.app.DownloadManager as AndroidDownloadManager
import android.app.DownloadManager as SystemDownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.DownloadEntity
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import org.json.JSONObject

/**
 * context supplies system services, storage paths and the database instance. eventEmitter receives
 * every event as a name, such as ct-upload-download.downloadProgress, plus a Bundle whose "type"
 * key repeats the event kind.
 */
class DownloadManager(
  private val context: Context,
  private val eventEmitter: (String, Bundle) -> Unit
) {
  /**
   * Timing and smoothing figures. The same values appear inline below: progress events at most
   * every 500 ms per task, at most 20 history samples, a 3000 ms speed window, a 0.4 weight for a
   * new speed sample, a 0.8 decay while idle, and a decayed speed under 1024 bytes/s dropped to
   * zero.
   */
  companion object {
    private const val PROGRESS_THROTTLE_MS = 500L
    private const val SPEED_HISTORY_SIZE = 20
    private const val SPEED_IDLE_CUTOFF_BYTES = 1024L
    private const val SPEED_IDLE_DECAY_FACTOR = 0.8
    private const val SPEED_SMOOTHING_ALPHA = 0.4
    private const val SPEED_WINDOW_MS = 3000L
    private const val TAG = "DownloadManager"
  }

  /**
   * Internal so that the job classes at the end of the file can read and write file and task rows
   * directly.
   */
  internal val database = DownloadDatabase.getInstance(context)
  /**
   * Routes ApiClient's own log lines into the same ct-upload-download.log event stream that
   * emitLog writes.
   */
  private val apiClientLogger = object : ApiClientLogger {
    override fun log(level: String, action: String, message: String, data: Map<String, Any?>) {
      emitLog(level, action, message, data)
    }
  }
  private val apiClient = ApiClient(apiClientLogger)
  private val fileExporter = FileExporter(context)

  /**
   * One engine per task id. A scheduler that starts again for the same task stops the previous
   * engine when it replaces the entry.
   */
  private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()
  /**
   * SupervisorJob keeps one failed task coroutine from cancelling the scope or its siblings. Only
   * destroy cancels the whole scope.
   */
  internal val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  /**
   * At most one fetch, scheduler or restore job per task. Finishing jobs remove their entry with
   * remove(key, job), so an old job ending late cannot drop the entry of a newer job.
   */
  internal val activeJobs = ConcurrentHashMap<String, Job>()
  /**
   * An absent key reads as not paused through isPaused(). The loops poll this flag between steps,
   * so a pause takes effect at the next check rather than at once.
   */
  private val isPaused = ConcurrentHashMap<String, Boolean>()

  /**
   * Serializes the system scheduler's pick, mark and enqueue phases with cancelFileTask, so a file
   * cannot be canceled halfway through a status change.
   */
  private val systemScheduleLock = Mutex()

  /**
   * Per task, (timestamp, cumulative task bytes) samples, capped at 20, that calculateSpeed reads.
   * Each list is guarded by synchronizing on the list itself.
   */
  private val downloadedBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()

  /**
   * Last progress event time per task, used as the 500 ms throttle in updateAndEmitProgress.
   */
  private val lastProgressEmitTime = ConcurrentHashMap<String, Long>()
  /**
   * Last smoothed speed per task. smoothSpeed blends into it and drops it once the speed decays
   * below 1024 bytes/s.
   */
  private val smoothedSpeeds = ConcurrentHashMap<String, Long>()
  /**
   * Shared by all tasks, so the notification refreshes at most every 500 ms overall, not per task.
   */
  private val lastForegroundNotificationUpdate = AtomicLong(0)

  /**
   * Both guarded by foregroundLock. The start counter lets stopForegroundIfIdle detect a start
   * that happened while it was querying the database.
   */
  private var isForegroundActive = false
  private val foregroundLock = Any()
  private var foregroundStartCount = 0L

  /**
   * Keyed by file task id, filled by onCallCreated and removed in downloadFile's finally. Pause,
   * cancel and restart cancel the call to abort a transfer in progress.
   */
  private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()
  /**
   * The scheduler's async job for each file, waiting for a slot or running. cancelFileTask cancels
   * it, and the job removes its own entry only while the entry is still the same job.
   */
  private val fileJobs = ConcurrentHashMap<String, Job>()

  /**
   * Engine per task, filled lazily from the stored options. A null entry sends callers to the
   * regular scheduler.
   */
  internal val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

  /**
   * Cumulative task bytes built from per-file deltas, with the last byte count seen per file kept
   * as the baseline for the next delta.
   */
  private val totalDownloadedBytes = ConcurrentHashMap<String, AtomicLong>()
  private val lastDownloadedBytesByFile = ConcurrentHashMap<String, Long>()

  /** Creates the task and starts it as CreateTask.kt's [createTaskAndStart] does; returns the task id. */
  suspend fun createTask(params: CreateDownloadParams): String = createTaskAndStart(params)

  /**
   * Pages the file list into the database until the server reports no more, the coroutine is
   * cancelled or the task is paused. Each page upserts file rows, adds to the totals and saves the
   * cursor, so resumeFetchTask can continue from the last stored page. For example, starting from
   * zero totals, a page of three files of 10, 20 and 30 bytes with no server estimate leaves
   * totalFiles 3 and totalBytes 60.
   */
  internal suspend fun fetchFileList(
    taskId: String,
    apiConfig: DownloadApiConfig,
    startCursor: String? = null,
    startHasMore: Boolean = true,
    startTotalFiles: Int = 0,
    startTotalBytes: Long = 0L
  ) {
    var cursor: String? = startCursor
    var hasMore = startHasMore
    var totalFiles = startTotalFiles
    var totalBytes = startTotalBytes

    while (hasMore && coroutineContext.isActive && !isPaused(taskId)) {
      val response = apiClient.fetchFileList(apiConfig, cursor)

      // Checked after the network call. A page that arrives during a pause is dropped before any
      // write, and the saved cursor still points at it, so it is fetched again on resume.
      if (isPaused(taskId)) break

      val now = System.currentTimeMillis()
      // Known files keep their row, including status and progress, and only refresh metadata and
      // updatedAt. New files get the id "taskId:fileId", for example "t1:42" for task t1 and file
      // 42, which is the form used as fileTaskId everywhere else.
      val entities = response.results.map { file ->
        val existing = database.fileDao().getByFileId(taskId, file.fileId)
        if (existing != null) {
          existing.copy(
            fileName = file.fileName,
            filePath = file.filePath,
            fileSize = file.fileSize,
            downloadSign = file.downloadSign,
            updatedAt = now
          )
        } else {
          FileDownloadEntity(
            fileTaskId = "$taskId:${file.fileId}",
            taskId = taskId,
            fileId = file.fileId,
            fileName = file.fileName,
            filePath = file.filePath,
            fileSize = file.fileSize,
            downloadSign = file.downloadSign,
            createdAt = now,
            updatedAt = now
          )
        }
      }

      database.fileDao().insertAll(entities)

      // The server's estimate replaces the running count when present
      totalFiles = response.totalEstimated ?: (totalFiles + response.results.size)
        // Bytes always accumulate page by page, even when the file count comes from the server's
        // estimate. With an estimate of 100 and a first page of 20 files, totalFiles is 100 while
        // totalBytes covers only those 20 files.
        totalBytes += response.results.sumOf { it.fileSize }

      hasMore = response.hasMore
      cursor = response.nextCursor

      // Totals and cursor are written after every page. An interruption then resumes from the last
      // stored page with the totals matching what is already in the file table.
      database.downloadDao().updateTotalFiles(taskId, totalFiles, totalBytes)
      database.downloadDao().updateFetchState(taskId, cursor, hasMore)

      // One progress event per page, so listeners see totalFiles grow while the listing runs.
      emitProgress(taskId)
    }

    // Only a finished listing clears the fetch state. A pause or cancellation leaves the cursor
    // and hasMore for the next resume.
    if (!hasMore) {
      database.downloadDao().clearFetchState(taskId)
    }
  }

    /**
     * Finishes any remaining listing, then switches the task to downloading and runs the engine's
     * scheduler inside the same coroutine, so the job that called it stays registered for the
     * whole download. An unreadable API config returns at once without any status change.
     */
    internal suspend fun resumeFetchTask(folder: DownloadEntity, engine: DownloadEngine) {
        val config = DownloadApiConfig.fromJson(folder.apiConfigJson) ?: return

        // The file list is already complete: only the saved fetch state has to be cleared
        if (!folder.fetchHasMore && folder.totalFiles != 0) {
            database.downloadDao().clearFetchState(folder.taskId)
        } else {
            // Also reached when the listing ended with no files. In that case startHasMore is
            // false, so fetchFileList skips its loop and only clears the fetch state.
            fetchFileList(
                folder.taskId,
                config,
                folder.fetchCursor,
                folder.fetchHasMore,
                folder.totalFiles,
                folder.totalBytes
            )
        }

        // A pause that arrived during the listing keeps the paused status that pauseTask wrote,
        // and no scheduler is started.
        if (isPaused(folder.taskId)) return

        database.downloadDao().updateStatus(folder.taskId, "downloading")
        emitStatusChanged(folder.taskId, "downloading")

        // Only SYSTEM_DOWNLOAD uses the system scheduler. Every other engine value, including
        // null, goes to the in-process scheduler.
        when (engine) {
            DownloadEngine.SYSTEM_DOWNLOAD -> startSystemDownloadScheduler(folder.taskId)
            else -> startDownloadScheduler(folder.taskId)
        }
    }

    /**
     * In-process scheduler. It works in rounds: take up to the global concurrency of pending
     * files, download them under DownloadLimiter slots, wait for the whole round, and repeat until
     * no file is pending or downloading. It returns quietly when the task row is missing and ends
     * when the task is paused or its coroutine is cancelled.
     */
    internal suspend fun startDownloadScheduler(taskId: String) {
        val task = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(task.optionsJson)
        // Starting a scheduler clears any pause flag, so callers must not start one for a task
        // they mean to keep paused.
        isPaused[taskId] = false
        // Read once at start. It sets how many files each round takes, and a later
        // setGlobalConcurrency changes the batch size only when a scheduler starts again.
        val concurrency = DownloadLimiter.getGlobalConcurrency()
        // Starts in the waiting state if the stored status already says so, so no repeated
        // waiting_for_wifi event is sent.
        var waitingForWifi = task.status == "waiting_for_wifi"

        while (coroutineContext.isActive && !isPaused(taskId)) {
            // Wi-Fi is polled every second. The status event goes out only on the transition,
            // while the info log event repeats on every poll.
            if (options.wifiOnly && !isWifiConnected()) {
                if (!waitingForWifi) {
                    database.downloadDao().updateStatus(taskId, "waiting_for_wifi")
                    waitingForWifi = true
                    emitStatusChanged(taskId, "waiting_for_wifi")
                }
                emitLog("info", "wifiOnly", "Waiting for WiFi", mapOf("taskId" to taskId))
                delay(1000L)
                continue
            }

            // Leaving the wait restores downloading before any file is picked up.
            if (waitingForWifi) {
                database.downloadDao().updateStatus(taskId, "downloading")
                waitingForWifi = false
                emitStatusChanged(taskId, "downloading")
            }

            val pendingFiles = database.fileDao().getPendingFiles(taskId, concurrency)
            // An empty pick is not yet the end. Files still in downloading, for example in a
            // round's jobs still running after a restart, keep the loop polling every 500 ms.
            if (pendingFiles.isEmpty()) {
                val stats = database.fileDao().getStats(taskId)
                // Nothing left to pick up or in progress: the task is finished
                if (stats.pendingFiles == 0 && stats.downloadingFiles == 0) {
                    stats.failedFiles
                    // Failed files do not hold back completion. With 8 completed files and 2
                    // failed ones, the task is marked completed.
                    database.downloadDao().updateStatus(taskId, "completed")
                    emitStatusChanged(taskId, "completed")
                    stopForegroundIfIdle()
                    return
                }
                delay(500L)
                continue
            }

            // Children of this job, so a pause, cancel or restart of the task stops them, running or
            // waiting for a slot; a canceled file stops its own through fileJobs.
            supervisorScope {
                // One async job per file. It is registered in fileJobs so cancelFileTask can stop
                // it while it waits for a slot, and its completion handler removes the entry only
                // if it still maps to this job.
                val downloadJobs = pendingFiles.map { file ->
                    async {
                        DownloadLimiter.withDownloadSlot {
                            DownloadManagerDownloadJob(this@DownloadManager, taskId, file).run()
                        }
                    }.also { job -> fileJobs[file.fileTaskId] = job; job.invokeOnCompletion { fileJobs.remove(file.fileTaskId, job) } }
                }
                // Each round waits for its whole batch. A file canceled on its own doesn't end the
                // scheduler; a failed one does, once the others are done.
                downloadJobs.joinAll()
                // A failure other than cancellation is rethrown after all jobs have finished. It
                // ends supervisorScope and the scheduler, for example the IOException downloadFile
                // throws before its retry loop when a file has no downloadSign.
                downloadJobs.forEach { job -> runCatching { job.await() }.exceptionOrNull()?.let { if (it !is CancellationException) throw it } }
            }
            // Short pause between rounds before the next batch is picked.
            delay(100L)
        }
    }

    /*
     * Starts the system download scheduler for a task: loads the task, builds and
     * configures the system engine, then feeds pending files to the engine until
     * the task has no work left.
     */
    internal suspend fun startSystemDownloadScheduler(taskId: String) {
        // The task's options and API config are parsed once here, so later changes to them reach
        // this scheduler only when it starts again.
        val entity = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(entity.optionsJson)
        val apiConfig = DownloadApiConfig.fromJson(entity.apiConfigJson)

        Log.d("DownloadManager", "Starting SystemDownloadEngine scheduler for task $taskId with batch scheduling")

        // onFileComplete 回调需要引用 engine 本身，因此先声明后赋值
        lateinit var engine: SystemDownloadEngine
        // Every engine callback launches its work on managerScope, so the engine's thread does no
        // database writes.
        engine = SystemDownloadEngine(
            context = context,
            onProgress = { fileTaskId, progress, _ ->
                managerScope.launch { onFileProgress(fileTaskId, progress, taskId) }
            },
            onComplete = { fileTaskId, success, message, error ->
                managerScope.launch { onFileStatus(fileTaskId, success, message, error, taskId, options) }
            },
            fetchDownloadUrl = { downloadSign ->
                try {
                    apiClient.fetchDownloadUrl(apiConfig, downloadSign)
                } catch (e: Exception) {
                    Log.e("DownloadManager", "Failed to fetch download URL for downloadSign: ${e.message}")
                    null
                }
            },
            onEnqueue = { fileTaskId, downloadId ->
                managerScope.launch { onFileCompleted(fileTaskId, downloadId, engine) }
            }
        )

        engine.setRetryConfig(options.maxRetries, options.retryDelayMs, apiConfig.commonHeaders)
        engine.setWifiOnly(options.wifiOnly)
        engine.start()
        // put returns any engine this task already had, and that one is stopped, so a second
        // scheduler start does not leave two engines feeding one task.
        systemEngines.put(taskId, engine)?.stop()
        isPaused[taskId] = false

        // 将残留的 preparing 状态文件重置
        database.fileDao().resetPreparingFiles(taskId)

        // Downloads the service already holds are attached or settled before the loop picks new
        // files, so they are not picked and enqueued a second time.
        restoreSystemDownloads(taskId, engine, options)

        // ── 批量调度循环 ──
        // 挑选文件与入队分别在 systemScheduleLock 内完成，准备下载在锁外进行
        var isWaitingForWifi = false
        try {
            while (coroutineContext.isActive && !isPaused(taskId)) {
                // wifiOnly 等待期间不持 systemScheduleLock，允许其它逻辑推进
                if (options.wifiOnly && !isWifiConnected()) {
                    if (!isWaitingForWifi) {
                        database.downloadDao().updateStatus(taskId, "waiting_for_wifi")
                        emitStatusChanged(taskId, "waiting_for_wifi")
                        isWaitingForWifi = true
                    }
                    delay(1000)
                    continue
                }
                if (isWaitingForWifi) {
                    database.downloadDao().updateStatus(taskId, "downloading")
                    emitStatusChanged(taskId, "downloading")
                    isWaitingForWifi = false
                }

                var allComplete = false
                var enqueued = false
                var batchLimit = 0
                var filesToPrepare: List<FileDownloadEntity> = emptyList()

                // Phase one runs under the lock: count slots, pick pending files and move them to
                // preparing.
                systemScheduleLock.withLock {
                    val activeCount = engine.getActiveCount()
                    val currentLimit = DownloadLimiter.getGlobalConcurrency()
                    val globalDownloading = database.fileDao().getDownloadingCount()
                    Log.d("DownloadManager", "=== Loop Start: globalLimit=$currentLimit, globalActive=$globalDownloading, engineActive=$activeCount")
                    // 双重检查：同时受限于引擎内部限制和全局限制
                    val availableSlots = minOf(
                        500 - activeCount,
                        maxOf(0, currentLimit - globalDownloading)
                    ).coerceAtMost(100)
                    Log.d("DownloadManager", "=== availableSlots=$availableSlots")

                    // Slots are limited by the engine's own ceiling of 500, by the global limit
                    // minus files downloading in all tasks, and by 100 per round. With a limit of
                    // 4, 3 files downloading and 3 active in the engine, min(497, 1) gives 1 slot.
                    // With a limit of 10 and nothing active it is 10. A negative remainder counts
                    // as 0.
                    if (availableSlots > 0) {
                        val nextFiles = database.fileDao().getPendingFiles(taskId, availableSlots)
                        Log.d("DownloadManager", "=== pendingFiles.size=${nextFiles.size} for taskId=$taskId")
                        if (nextFiles.isEmpty()) {
                            // 没有待处理或下载中的文件且引擎空闲时，任务完成
                            val stats = database.fileDao().getStats(taskId)
                            val hasPending = stats.pendingFiles > 0
                            val hasDownloading = stats.downloadingFiles > 0
                            if (!hasPending && !hasDownloading && engine.getActiveCount() == 0) {
                                Log.d("DownloadManager", "All downloads complete for task $taskId")
                                allComplete = true
                            }
                            // Leaves the lock. When the engine still has active downloads,
                            // allComplete stays false and the loop polls again after 500 ms.
                            return@withLock
                        }

                        // 阶段一：pending → preparing
                        val preparing = mutableListOf<FileDownloadEntity>()
                        // markPendingPreparing returning a count works like compare-and-set. A
                        // file whose status changed after it was read, such as one canceled,
                        // returns 0 and is neither announced nor prepared.
                        for (file in nextFiles) {
                            if (database.fileDao().markPendingPreparing(file.fileTaskId) > 0) {
                                emitFileStatus(taskId, file, "preparing")
                                preparing.add(file)
                            }
                        }

                        // batchLimit keeps the slot count from this pass for phase two, which runs
                        // after the lock has been released.
                        if (preparing.isNotEmpty()) {
                            filesToPrepare = preparing
                            batchLimit = availableSlots
                        } else {
                            // Every picked file changed status before it could be claimed, so the
                            // same completion check as the empty case runs.
                            val stats = database.fileDao().getStats(taskId)
                            val hasPending = stats.pendingFiles > 0
                            val hasDownloading = stats.downloadingFiles > 0
                            if (!hasPending && !hasDownloading && engine.getActiveCount() == 0) {
                                Log.d("DownloadManager", "All downloads complete for task $taskId")
                                allComplete = true
                            }
                        }
                    }
                } // systemScheduleLock.withLock

                if (allComplete) break
                if (filesToPrepare.isEmpty()) {
                    delay(500)
                    continue
                }

                // 批量准备下载（在锁外执行）
                var preparedFiles = prepareFilesForDownload(filesToPrepare, entity, apiConfig, taskId, false)
                if (preparedFiles.isEmpty()) {
                    delay(500)
                    continue
                }
                // Keeps the batch within the slots counted in phase one.
                if (preparedFiles.size > batchLimit) {
                    preparedFiles = preparedFiles.take(batchLimit)
                }

                // 阶段二：preparing → downloading 并入队
                systemScheduleLock.withLock {
                    if (preparedFiles.isNotEmpty()) {
                        val toEnqueue = mutableListOf<FileDownloadEntity>()
                        for (file in preparedFiles) {
                            // Second compare-and-set, preparing to downloading. A file canceled or
                            // reset during URL fetching is skipped and never reaches the service.
                            if (database.fileDao().markPreparingDownloading(file.fileTaskId) > 0) {
                                toEnqueue.add(file)
                            } else {
                                Log.d("DownloadManager", "Skip enqueue for ${file.fileTaskId}; status changed before enqueue")
                            }
                        }
                        if (toEnqueue.isNotEmpty()) {
                            Log.d("DownloadManager", "Enqueueing batch: ${toEnqueue.size} files (active: ${engine.getActiveCount()})")
                            // The notification title falls back to the folder name when the
                            // options give none.
                            val result = engine.enqueueBatch(
                                files = toEnqueue,
                                headers = apiConfig.commonHeaders,
                                notificationTitle = options.notification?.title ?: entity.folderName,
                                notificationContentTemplate = options.notification?.content
                            )
                            Log.d("DownloadManager", "=== enqueueBatch result size=${result.size} for taskId=$taskId")
                            val newGlobalActive = database.fileDao().getDownloadingCount()
                            Log.d("DownloadManager", "=== Status updated, new globalActive=$newGlobalActive")
                            enqueued = true
                        }
                    }
                } // systemScheduleLock.withLock
                // A round that enqueued files polls again after 100 ms, and an idle round after
                // 500 ms.
                delay(if (enqueued) 100 else 500)
            }
        } finally {
            // 退出调度循环时重置 preparing 状态
            database.fileDao().resetPreparingFiles(taskId)
        }

        // 等待剩余下载完成
        while (engine.getActiveCount() > 0 && !isPaused(taskId)) {
            // Waits for the engine's remaining downloads. Their completion callbacks keep updating
            // the rows meanwhile, and a pause ends the wait.
            delay(500)
        }

        // Reached once the loop ends and the engine has drained; a pause returns before the
        // completion check, and a cancellation exits earlier.
        if (isPaused(taskId)) return
        // Settles the final status from the rows and the engine.
        checkSystemDownloadCompletion(taskId)
    }

    /**
     * Fetches a download URL for each file and derives its relative public path. It returns copies
     * carrying downloadUrl and localPath, ready to enqueue. A file whose fetch fails is marked
     * failed with retry count 1 and counted in the task's failed files. A pause skips the files
     * not yet handled and leaves them in their current status.
     */
    private suspend fun prepareFilesForDownload(
        files: List<FileDownloadEntity>,
        folder: DownloadEntity,
        apiConfig: DownloadApiConfig,
        folderTaskId: String,
        markPreparing: Boolean = true
    ): List<FileDownloadEntity> {
        // Parsed before the empty check, so unreadable options fail even for an empty list.
        val options = DownloadOptions.fromJson(folder.optionsJson)
        if (files.isEmpty()) return emptyList()
        if (isPaused(folderTaskId)) return emptyList()

        if (markPreparing) {
            files.forEach { file ->
                database.fileDao().updateStatus(file.fileTaskId, "preparing")
                emitFileStatus(folderTaskId, file.fileTaskId, "preparing")
            }
        }

        val preparedFiles = mutableListOf<FileDownloadEntity>()
        files.forEach { file ->
            // Skip the remaining files while the task is paused
            if (isPaused(folderTaskId)) return@forEach
            try {
                val downloadSign = file.downloadSign
                    ?: throw IOException("Missing download_sign for file ${file.fileId}")
                val downloadUrl = apiClient.fetchDownloadUrl(apiConfig, downloadSign)
                // The relative path is stored as localPath. resolveLocalPath later places it under
                // the public Downloads directory, for example "Folder/a.txt" becomes
                // Downloads/Folder/a.txt.
                val localPath = options.buildRelativePath(
                    folder.folderName,
                    file.filePath,
                    file.fileName
                )
                database.fileDao().updateLocalPath(file.fileTaskId, localPath)
                preparedFiles += file.copy(downloadUrl = downloadUrl, localPath = localPath)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to prepare file ${file.fileId}: ${e.message}")
                database.fileDao().updateStatusWithError(
                    file.fileTaskId, "failed",
                    "URL_FETCH_ERROR", e.message, 1
                )
                database.downloadDao().incrementFailedFiles(folderTaskId)
                emitFileStatus(folderTaskId, file.fileTaskId, "failed",
                    DownloadError("URL_FETCH_ERROR", e.message ?: "Failed to get download URL"))
            }
        }

        return preparedFiles
    }

    /**
     * Sets the final status of a system-engine task. It becomes canceled when every file row is
     * canceled, or completed when nothing is pending or downloading and the engine is idle; both
     * end and drop the engine. With 5 files all canceled, countAll is 5 and countNotCanceled is 0,
     * so the task is canceled. A task with no files at all skips that branch and is marked
     * completed.
     */
    private suspend fun checkSystemDownloadCompletion(taskId: String) {
        val stats = database.fileDao().getStats(taskId)
        val engine = systemEngines[taskId]
        val totalFiles = database.fileDao().countAll(taskId)
        val activeFiles = database.fileDao().countNotCanceled(taskId)

        if (totalFiles > 0 && activeFiles == 0) {
            database.downloadDao().updateStatus(taskId, "canceled")
            emitStatusChanged(taskId, "canceled")
            engine?.destroy()
            systemEngines.remove(taskId)
            Log.d(TAG, "Task $taskId canceled (all files canceled)")
            stopForegroundIfIdle()
            return
        }

        if (stats.pendingFiles == 0 && stats.downloadingFiles == 0) {
            // Shadows the activeJobs map and holds only the engine's active count, taken as 0 when
            // no engine is registered.
            val activeJobs = engine?.getActiveCount() ?: 0
            if (activeJobs == 0) {
                database.downloadDao().updateStatus(taskId, "completed")
                emitStatusChanged(taskId, "completed")
                engine?.destroy()
                systemEngines.remove(taskId)
                Log.d(TAG, "Task $taskId completed")
                stopForegroundIfIdle()
            }
        }
    }

    /**
     * Matches each active system download record against the download engine and brings the
     * database in line with what the engine reports.
     */
    private suspend fun restoreSystemDownloads(
        taskId: String,
        systemDownloadEngine: SystemDownloadEngine,
        options: DownloadOptions
    ) {
        // Only records with a stored download id are checked. Others are skipped and left for the
        // scheduler.
        val records = database.fileDao().getActiveSystemDownloads(taskId)
        if (records.isEmpty()) return

        for (record in records) {
            val systemDownloadId = record.downloadId ?: continue
            val info = systemDownloadEngine.queryDownload(systemDownloadId)
            if (info == null) {
                // The engine no longer knows this download: keep it if the file is complete, otherwise requeue it
                val resolvedPath = resolveLocalPath(record.localPath)
                val systemFile = resolvedPath?.let { File(it) }
                // A file on disk counts as complete when the size is unknown (0 or less) or the
                // file is at least as long as expected. With fileSize 1000, a 1000-byte file is
                // completed at 1000 bytes, while a 600-byte file goes back to pending with its
                // download id cleared.
                if (systemFile != null && systemFile.exists() &&
                    (record.fileSize <= 0L || systemFile.length() >= record.fileSize)
                ) {
                    val completedSize = max(record.fileSize, systemFile.length())
                    database.fileDao().updateDownloadedBytes(record.fileTaskId, completedSize)
                    database.fileDao().updateStatus(record.fileTaskId, "completed")
                    database.downloadDao().incrementCompletedFiles(taskId)
                    emitFileStatus(taskId, record.fileTaskId, "completed")
                } else {
                    database.fileDao().updateStatus(record.fileTaskId, "pending")
                    database.fileDao().updateDownloadId(record.fileTaskId, null)
                }
                continue
            }

            when (info.status) {
                AndroidDownloadManager.STATUS_SUCCESSFUL -> {
                    val localUri = info.localUri ?: record.localPath
                    val resolvedPath = resolveLocalPath(localUri)
                    if (!resolvedPath.isNullOrEmpty()) {
                        database.fileDao().updateLocalPath(record.fileTaskId, resolvedPath)
                    }
                    // The stored size wins when known. Otherwise the service's byte count is taken
                    // as the final size.
                    val completedSize = if (record.fileSize > 0L) record.fileSize else info.downloadedBytes
                    database.fileDao().updateDownloadedBytes(record.fileTaskId, completedSize)
                    database.fileDao().updateStatus(record.fileTaskId, "completed")
                    database.downloadDao().incrementCompletedFiles(taskId)
                    emitFileStatus(taskId, record.fileTaskId, "completed")
                }

                AndroidDownloadManager.STATUS_FAILED -> {
                    // An existing target file is treated as a finished download, not as a failure.
                    if (info.reason == AndroidDownloadManager.ERROR_FILE_ALREADY_EXISTS) {
                        database.fileDao().updateStatus(record.fileTaskId, "completed")
                        database.downloadDao().incrementCompletedFiles(taskId)
                        emitFileStatus(taskId, record.fileTaskId, "completed")
                    } else {
                        val reason = systemDownloadErrorMessage(info.reason)
                        // The retry count is written as options.maxRetries, the same value the
                        // completion job records for system failures.
                        database.fileDao().updateStatusWithError(
                            record.fileTaskId,
                            "failed",
                            "DOWNLOAD_FAILED",
                            reason,
                            options.maxRetries
                        )
                        database.downloadDao().incrementFailedFiles(taskId)
                        emitFileStatus(
                            taskId,
                            record.fileTaskId,
                            "failed",
                            DownloadError("DOWNLOAD_FAILED", reason)
                        )
                    }
                }

                // Downloads still in the service are handed back to the engine. The stored byte
                // count is only ever raised here, never lowered below what was already recorded.
                AndroidDownloadManager.STATUS_RUNNING,
                AndroidDownloadManager.STATUS_PENDING,
                AndroidDownloadManager.STATUS_PAUSED -> {
                    if (info.downloadedBytes > record.downloadedBytes) {
                        database.fileDao().updateDownloadedBytes(record.fileTaskId, info.downloadedBytes)
                    }
                    systemDownloadEngine.attachDownload(
                        SystemDownloadInfo(
                            downloadId = systemDownloadId,
                            fileTaskId = record.fileTaskId,
                            downloadSign = record.downloadSign ?: "",
                            url = record.downloadUrl ?: "",
                            localPath = record.localPath,
                            totalBytes = info.totalBytes,
                            downloadedBytes = info.downloadedBytes,
                            status = info.status,
                            reason = info.reason
                        )
                    )
                }
            }
        }
        // One progress event after all records, so listeners see the restored counts together.
        emitProgress(taskId)
    }

    // ==================== Core Download Implementation ====================

    /**
     * Download a single file using its download_sign, retrying on failure.
     */
    internal suspend fun downloadFile(taskId: String, fileEntity: FileDownloadEntity) {
        // A missing task row ends the download quietly. Config and options are read from the row
        // on every call, so a new API config applies to files started after the update.
        val entity = database.downloadDao().getById(taskId) ?: return
        val apiConfig = DownloadApiConfig.fromJson(entity.apiConfigJson)
        val options = DownloadOptions.fromJson(entity.optionsJson)

        // Step a: Get download_sign
        val downloadSign = fileEntity.downloadSign
            ?: throw IOException("Missing download_sign for file ${fileEntity.fileId}")

        // Determine target paths
        val tempPath = options.buildTempPath(context, entity.folderName, fileEntity.filePath, fileEntity.fileName)
        // The transfer goes to a private temp path first. Only the finished file is exported to
        // this public relative path.
        val exportRelativePath = options.buildRelativePath(entity.folderName, fileEntity.filePath, fileEntity.fileName)

        // Update temp path in DB
        database.fileDao().updateTempPath(fileEntity.fileTaskId, tempPath)

        // Allows maxRetries + 1 attempts. With maxRetries 3 the loop runs with retryCount 0 to 3,
        // four attempts in all.
        var retryCount = 0

        while (retryCount <= options.maxRetries && coroutineContext.isActive && !isPaused(taskId)) {
            try {
                // Determine existing resume bytes
                val tempFile = File(tempPath)
                // Resumes from whatever the temp file holds, capped at the expected size. A
                // 1200-byte temp file for a 1000-byte file resumes at 1000. With fileSize 0 the
                // whole temp length is used.
                val resumeBytes = if (tempFile.exists()) {
                    val tempBytes = tempFile.length()
                    // Never resume past the expected file size
                    if (tempBytes > 0 && fileEntity.fileSize > 0) {
                        minOf(tempBytes, fileEntity.fileSize)
                    } else {
                        tempBytes
                    }
                } else {
                    0L
                }

                // Resync DB if needed
                if (resumeBytes != fileEntity.downloadedBytes) {
                    // Compared against the entity passed in when the job was created, not a
                    // freshly read row.
                    database.fileDao().updateDownloadedBytes(fileEntity.fileTaskId, resumeBytes)
                }

                // Step b: Get download URL
                database.fileDao().updateStatus(fileEntity.fileTaskId, "preparing")
                emitFileStatus(taskId, fileEntity.fileTaskId, "preparing")
                // A fresh URL is fetched on every attempt, so retrying after an expired URL needs
                // nothing more than another pass of the loop.
                val downloadUrl = apiClient.fetchDownloadUrl(apiConfig, downloadSign)

                // Step c: Download file to temp location
                database.fileDao().updateStatus(fileEntity.fileTaskId, "downloading")

                val headers = apiConfig.commonHeaders
                // Concurrent queue because the progress callback may run on the transfer's thread
                // while this coroutine waits.
                val progressJobs = ConcurrentLinkedQueue<Job>()
                try {
                    // startOffset asks the client to continue from resumeBytes. The call is
                    // registered as soon as it exists, so pause, cancel and restart can abort it
                    // mid-transfer.
                    apiClient.downloadFile(
                        url = downloadUrl,
                        headers = headers,
                        localPath = tempPath,
                        startOffset = resumeBytes,
                        onProgress = { bytesRead, totalBytes ->
                            progressJobs += managerScope.launch {
                                // Each progress update runs in its own coroutine, so updates can
                                // land out of order; they are awaited below and the final count
                                // is written last.
                                updateFileProgress(fileEntity, bytesRead, taskId)
                            }
                        },
                        onCallCreated = { call -> activeOkHttpCalls[fileEntity.fileTaskId] = call },
                    )
                } finally {
                    // Removed in finally so a failed or aborted transfer leaves no stale call
                    // behind.
                    activeOkHttpCalls.remove(fileEntity.fileTaskId)
                }
                // All progress writes are awaited before the temp file's length is written, so a
                // late write cannot overwrite the final count with a smaller one.
                progressJobs.joinAll()
                updateFileProgress(fileEntity, File(tempPath).length(), taskId)

                // Step e: Export to public directory
                Log.d(TAG, "Download complete, exporting to public directory: $exportRelativePath")
                // Export follows the task's conflict policy, and the returned URI is stored as the
                // file's public location.
                val publicUri = fileExporter.exportToDownloads(tempPath, exportRelativePath, options.parseConflictPolicy())

                // Update DB: record export, mark complete
                database.fileDao().updateExportStatus(fileEntity.fileTaskId, publicUri, true)

                // Delete source temp file
                fileExporter.deleteSourceFile(tempPath)

                // Update completed
                database.fileDao().updateStatus(fileEntity.fileTaskId, "completed")
                database.downloadDao().incrementCompletedFiles(taskId)
                emitFileStatus(taskId, fileEntity.fileTaskId, "completed")
                emitProgress(taskId)
                Log.d(TAG, "File exported successfully: $publicUri")

                // Only a full download, export and status update reach this return. Every other
                // path loops, or fails with an error row.
                return // Success

            } catch (e: UrlExpiredException) {
                // A URL that expired during a pause ends quietly. Resume creates a new job for the
                // file.
                if (isPaused(taskId)) return

                Log.d(TAG, "Download URL expired for file ${fileEntity.fileId} (${e.responseCode}), refreshing...")

                // Retry the full cycle with a fresh download URL
                retryCount++
                if (retryCount <= options.maxRetries) {
                    // Expired URLs wait a fixed retryDelayMs, unlike other errors. With maxRetries
                    // 2, the third expiry marks the file failed as URL_EXPIRED with retry count 3.
                    delay(options.retryDelayMs)
                    continue
                } else {
                    database.fileDao().updateStatusWithError(
                        fileEntity.fileTaskId, "failed",
                        "URL_EXPIRED", e.message, retryCount
                    )
                    database.downloadDao().incrementFailedFiles(taskId)
                    emitFileStatus(taskId, fileEntity.fileTaskId, "failed",
                        DownloadError("URL_EXPIRED", e.message ?: "URL expired"))
                    return
                }

            } catch (e: CancellationException) {
                // A stopped job is no failed download.
                throw e
            } catch (e: Exception) {
                // A call cancelled by pauseTask, cancelTask or cancelFileTask surfaces here as an
                // ordinary exception, so the pause and cancel checks run before anything counts as
                // a failure.
                if (isPaused(taskId)) return

                // A canceled task is not retried
                val currentTask = database.downloadDao().getById(taskId)
                // Canceled tasks and canceled files exit without the failed counter or a failed
                // status; a missing row was deleted by a cancel.
                if ((currentTask?.status ?: "canceled") == "canceled") return
                if ((database.fileDao().getById(fileEntity.fileTaskId)?.status ?: "canceled") == "canceled") return

                // Each failed attempt is reported as a debug log event, with the stack trace cut
                // to 500 characters.
                emitLog("debug", "downloadFile", "Download failed",
                    mapOf("taskId" to taskId, "fileTaskId" to fileEntity.fileTaskId,
                        "fileName" to fileEntity.fileName, "fileSize" to fileEntity.fileSize,
                        "retryCount" to retryCount, "errorCode" to "DOWNLOAD_ERROR",
                        "errorMessage" to (e.message ?: "Unknown error"),
                        "exceptionClass" to e::class.java.simpleName, "stackTrace" to e.stackTraceToString().take(500)))

                retryCount++

                if (retryCount > options.maxRetries) {
                    // Max retries exceeded
                    database.fileDao().updateStatusWithError(
                        fileEntity.fileTaskId, "failed",
                        "DOWNLOAD_ERROR", e.message, retryCount
                    )
                    database.downloadDao().incrementFailedFiles(taskId)
                    emitFileStatus(taskId, fileEntity.fileTaskId, "failed",
                        DownloadError("DOWNLOAD_ERROR", e.message ?: "Unknown error"))
                    return
                }

                // The back-off grows linearly. With retryDelayMs 1000 the waits are 1000, 2000 and
                // 3000 ms before the second, third and fourth attempts.
                delay(options.retryDelayMs * retryCount)
            }
        }
    }

    /**
     * Sets the pause flag first, so the loops stop at their next check, then cancels the task's
     * job and marks its active files paused in the database. The status event goes out before the
     * in-flight transfers are stopped. A task already paused only has its flag restored.
     */
    suspend fun pauseTask(taskId: String) {
        val task = withContext(Dispatchers.IO) { database.downloadDao().getById(taskId) }
            ?: return
        if (task.status == "paused") {
            isPaused[taskId] = true
            return
        }

        isPaused[taskId] = true
        activeJobs[taskId]?.let { job ->
            job.cancel()
            activeJobs.remove(taskId, job)
        }

        // The engine type is cached per task; it is read from the stored options only once.
        val engineType = taskEngineType[taskId]
            ?: DownloadOptions.fromJson(task.optionsJson).engine.also { taskEngineType[taskId] = it }

        val activeStatuses = listOf("pending", "downloading", "preparing")
        val activeFiles = withContext(Dispatchers.IO) {
            // The active files are read before they are marked paused, so the cleanup can announce
            // each of them. Only the first 2000 rows are read.
            val files = database.fileDao().getByTaskIdAndStatus(taskId, activeStatuses, 0, 2000)
            database.fileDao().markActiveFilesPaused(taskId)
            database.downloadDao().updateStatus(taskId, "paused")
            files
        }

        emitStatusChanged(taskId, "paused")
        managerScope.launch { emitProgress(taskId) }

        // Cleanup is launched rather than awaited, so pauseTask returns once the rows and the
        // status event are done.
        managerScope.launch {
            performPauseCleanup(taskId, engineType, activeFiles)
        }
    }

    /**
     * Stops in-flight work after a pause: the system engine pauses each of its active files, while
     * the in-process path cancels each file's call. Events use the snapshot taken before the rows
     * were marked, with the status set to paused.
     */
    private suspend fun performPauseCleanup(
        taskId: String,
        engineType: DownloadEngine?,
        activeFiles: List<FileDownloadEntity>
    ) {
        if (engineType == DownloadEngine.SYSTEM_DOWNLOAD) {
            val systemEngine = systemEngines[taskId] ?: return
            for (fileTaskId in systemEngine.getActiveFileTaskIds()) {
                systemEngine.pauseDownload(fileTaskId, true)
            }
            for (file in activeFiles) {
                emitFileStatus(taskId, file, "paused")
            }
        } else {
            for (file in activeFiles) {
                activeOkHttpCalls.remove(file.fileTaskId)?.cancel()
            }
            for (file in activeFiles) {
                emitFileStatus(taskId, file, "paused")
            }
        }
    }

    /**
     * Clears the pause flag, waits for any previous job to finish, restarts paused files, then
     * either resumes the listing or starts the scheduler. The previous job is joined, so it cannot
     * keep working next to the new one.
     */
    suspend fun resumeTask(taskId: String) {
        val folder = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(folder.optionsJson)
        val engine = taskEngineType[taskId] ?: options.engine.also { taskEngineType[taskId] = it }

        isPaused[taskId] = false

        activeJobs[taskId]?.let { priorJob ->
            priorJob.cancelAndJoin()
            activeJobs.remove(taskId, priorJob)
        }

        startForegroundService()
        database.fileDao().resetPausedFiles(taskId)

        // folder was read before the paused files were reset. A listing left unfinished, or one
        // that found no files, starts with the fetch.
        if (folder.fetchHasMore || folder.totalFiles == 0) {
            database.downloadDao().updateStatus(taskId, "fetching")
            emitStatusChanged(taskId, "fetching")

            if (!activeJobs.containsKey(taskId)) {
                // Started lazily so that only the job that wins the slot in activeJobs ever runs.
                val fetchJob = managerScope.launch(start = CoroutineStart.LAZY) {
                    try {
                        resumeFetchTask(folder, engine)
                    } finally {
                        // Removes only the entry that still maps to this job, leaving a newer
                        // job's entry in place.
                        coroutineContext[kotlinx.coroutines.Job]?.let { activeJobs.remove(taskId, it) } ?: activeJobs.remove(taskId)
                    }
                }

                // putIfAbsent returns the job another caller registered first. This fresh job is
                // then cancelled before it ever ran.
                val existing = activeJobs.putIfAbsent(taskId, fetchJob)
                if (existing == null) fetchJob.start()
                else fetchJob.cancel()
            }
        } else {
            database.downloadDao().updateStatus(taskId, "downloading")
            emitStatusChanged(taskId, "downloading")

            launchScheduler(taskId, engine)
        }
    }

    /**
     * Starts the scheduler of the task's engine unless a job is registered for the task. Started lazily, so only
     * the job that wins the slot in activeJobs ever runs; it drops its own entry when it ends.
     */
    private fun launchScheduler(taskId: String, engine: DownloadEngine?) {
        if (activeJobs.containsKey(taskId)) return
        val schedJob = managerScope.launch(start = CoroutineStart.LAZY) {
            try {
                if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                    startSystemDownloadScheduler(taskId)
                } else {
                    startDownloadScheduler(taskId)
                }
            } finally {
                coroutineContext[kotlinx.coroutines.Job]?.let { activeJobs.remove(taskId, it) } ?: activeJobs.remove(taskId)
            }
        }
        val existing = activeJobs.putIfAbsent(taskId, schedJob)
        if (existing == null) schedJob.start()
        else schedJob.cancel()
    }

    /**
     * Only files in downloading or preparing in the database are touched, up to 2000 rows, and
     * each call is removed from the map as it is cancelled.
     */
    private suspend fun cancelActiveCalls(taskId: String) =
        database.fileDao().getByTaskIdAndStatus(taskId, listOf("downloading", "preparing"), 0, 2000)
            .forEach { file -> activeOkHttpCalls.remove(file.fileTaskId)?.cancel() }

    /**
     * Stops the task's job, calls and system engine, sends a canceled status event, then deletes
     * the file and task rows and the task's temp directory. Unlike pauseTask, nothing of the task
     * remains afterwards.
     */
    suspend fun cancelTask(taskId: String) {
        // 0. Stop the running coroutine and remove its entry so no new work is scheduled
        activeJobs[taskId]?.let { job ->
            job.cancel()
            activeJobs.remove(taskId, job)
        }
        // Removing the flag rather than setting it means isPaused() reads false, so checks that
        // end on a pause do not stop the cancelled work. Those loops and downloads end through the
        // job cancellation and the status checks instead.
        isPaused.remove(taskId)

        // 1. Cancel active OkHttp calls for this task
        cancelActiveCalls(taskId)

        // 2. 取消系统引擎（DownloadManager）
        systemEngines[taskId]?.let { engine ->
            engine.destroy()
            systemEngines.remove(taskId)
        }
        taskEngineType.remove(taskId)

        // Clear cache
        smoothedSpeeds.remove(taskId)

        // 3. Update DB status so UI reflects cancellation
        val task = database.downloadDao().getById(taskId)
        val options = task?.let { DownloadOptions.fromJson(it.optionsJson) }
        // System downloads still recorded by id are removed from the service directly, because the
        // task's engine is no longer available to do it.
        if (options?.engine == DownloadEngine.SYSTEM_DOWNLOAD && systemEngines[taskId] == null) {
            cancelSystemDownloads(taskId)
        }
        // The event goes out while the row still exists, before the deletion below.
        if (task != null) {
            database.downloadDao().updateStatus(taskId, "canceled")
            emitStatusChanged(taskId, "canceled")
        }

        // DB cleanup
        database.fileDao().deleteByTaskId(taskId)
        database.downloadDao().delete(taskId)
        
        // File cleanup
        task?.let {
            if (options != null) {
                // Temp files live under the options' temp base in a folder named after the task
                // folder, so the whole directory is removed at once.
                val targetDir = File(options.getTempBasePath(context), task.folderName)
                if (targetDir.exists()) {
                    targetDir.deleteRecursively()
                    Log.d(TAG, "Deleted temp directory: ${targetDir.absolutePath}")
                }
            }
        }

        stopForegroundIfIdle()
    }

    // Cancels a single file of a task and updates the parent task's status accordingly.
    suspend fun cancelFileTask(fileTaskId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        // An unknown id still returns the same result shape, with a NOT_FOUND entry in errors.
        val fileEntity = database.fileDao().getById(fileTaskId)
            ?: return@withContext mapOf(
                "cancelledTaskIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to fileTaskId, "reason" to "NOT_FOUND"))
            )

        // Determine engine
        val engine = taskEngineType[fileEntity.taskId]
            ?: run {
                val downloadEntity = database.downloadDao().getById(fileEntity.taskId)
                if (downloadEntity != null) {
                    DownloadOptions.fromJson(downloadEntity.optionsJson).engine
                        .also { taskEngineType[fileEntity.taskId] = it }
                } else {
                    null
                }
            }

        // OkHttp cancellation - just mark as canceled in DB
        if (engine != DownloadEngine.SYSTEM_DOWNLOAD) {
            // The in-process path only marks the row. The job and call are stopped further down,
            // and downloadFile treats a canceled row as a quiet exit.
            database.fileDao().updateStatus(fileTaskId, "canceled")
        } else {
            // Serialize with system download scheduling
            systemScheduleLock.withLock {
                database.fileDao().updateStatus(fileTaskId, "canceled")
                val currentFile = database.fileDao().getById(fileTaskId)
                val sysEngine = systemEngines[fileEntity.taskId]
                val downloadId = currentFile?.downloadId ?: fileEntity.downloadId
                if (sysEngine != null) {
                    // The engine is asked first. A download it no longer tracks is removed by the
                    // stored id, and without any engine the service itself removes it.
                    val handled = sysEngine.cancelDownload(fileTaskId)
                    if (!handled && downloadId != null) {
                        sysEngine.cancelDownloadById(downloadId, fileTaskId)
                        database.fileDao().updateDownloadId(fileTaskId, null)
                    } else if (handled) {
                        database.fileDao().updateDownloadId(fileTaskId, null)
                    }
                } else if (downloadId != null) {
                    val systemDownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
                    systemDownloadManager.remove(downloadId)
                    database.fileDao().updateDownloadId(fileTaskId, null)
                }
            }
        }
        // Stopped once it is marked canceled: its job, waiting for a slot or running, and its call.
        fileJobs.remove(fileTaskId)?.cancel()
        activeOkHttpCalls.remove(fileTaskId)?.cancel()
        // Uses the id-based emitFileStatus, so the event carries whatever the row holds when the
        // launched read runs.
        emitFileStatus(fileEntity.taskId, fileTaskId, "canceled")

        // The task's history and smoothed speed are cleared, so the next speed reading for the
        // task starts from zero.
        downloadedBytesHistory.remove(fileEntity.taskId)
        smoothedSpeeds.remove(fileEntity.taskId)

        emitProgress(fileEntity.taskId)

        // Check parent task status
        val remainingFiles = database.fileDao().countNotCanceled(fileEntity.taskId)

        // Canceling the last remaining file cancels the task too, but unlike cancelTask the rows
        // and temp files stay in place.
        if (remainingFiles == 0) {
            // All files canceled - cancel the parent task too
            val job = activeJobs[fileEntity.taskId]
            if (job != null) {
                job.cancel()
                activeJobs.remove(fileEntity.taskId, job)
            }
            database.downloadDao().updateStatus(fileEntity.taskId, "canceled")
            emitStatusChanged(fileEntity.taskId, "canceled")
            systemEngines[fileEntity.taskId]?.destroy()
            systemEngines.remove(fileEntity.taskId)
            stopForegroundIfIdle()
            Log.d(TAG, "All files canceled for task ${fileEntity.taskId}")
            return@withContext mapOf(
                "cancelledTaskIds" to listOf(fileTaskId),
                "errors" to emptyList<Any>()
            )
        } else {
            // Still active files - complete the task if the system engine has nothing left to do
            if (taskEngineType[fileEntity.taskId] == DownloadEngine.SYSTEM_DOWNLOAD) {
                val stats = database.fileDao().getStats(fileEntity.taskId)
                val activeSystemDownloads = systemEngines[fileEntity.taskId]?.getActiveCount() ?: 0
                // Remaining files may all be finished already. The task is then completed here,
                // because the system scheduler may never reach its own completion check.
                if (stats.pendingFiles == 0 && stats.downloadingFiles == 0 && activeSystemDownloads == 0) {
                    val job = activeJobs[fileEntity.taskId]
                    if (job != null) {
                        job.cancel()
                        activeJobs.remove(fileEntity.taskId, job)
                    }
                    database.downloadDao().updateStatus(fileEntity.taskId, "completed")
                    emitStatusChanged(fileEntity.taskId, "completed")
                    systemEngines[fileEntity.taskId]?.destroy()
                    systemEngines.remove(fileEntity.taskId)
                    stopForegroundIfIdle()
                }
            }
        }

        Log.d(TAG, "File task cancelled: $fileTaskId")
        mapOf(
            "cancelledTaskIds" to listOf(fileTaskId),
            "errors" to emptyList<Any>()
        )
    }

    /**
     * 更新任务的 API 配置
     */
    suspend fun updateApiConfig(taskId: String, configJson: String) {
        // Only stores the config. In-process downloads pick it up per file, while a running system
        // scheduler keeps the config it parsed at start until it starts again.
        database.downloadDao().updateApiConfig(taskId, configJson)
    }

    /**
     * 重试单个失败任务中的所有文件
     */
    suspend fun retryFailedFiles(taskId: String) {
        // The flag is cleared after the reset, and launchScheduler does nothing if a job is
        // already registered for the task.
        database.fileDao().resetFailedFiles(taskId)
        database.downloadDao().resetStatusForRetry(taskId)
        isPaused[taskId] = false
        // Without a cached engine the stored options decide; any engine other than SYSTEM_DOWNLOAD
        // goes to the regular scheduler. A scheduler already running picks up the reset files.
        val engine = taskEngineType[taskId]
            ?: database.downloadDao().getById(taskId)?.let { DownloadOptions.fromJson(it.optionsJson).engine }
        launchScheduler(taskId, engine)
        emitProgress(taskId)
    }

    /**
     * 重试所有失败任务
     */
    suspend fun retryAllFailedFiles() {
        // The task ids are read before the reset, because the reset changes the rows they are
        // found by.
        val failedTaskIds = database.fileDao().getTaskIdsWithFailedFiles()

        // 先重置所有失败文件
        database.fileDao().resetAllFailedFiles()

        // 然后重启每个失败任务的调度器
        failedTaskIds.forEach { taskId -> retryFailedFiles(taskId) }
    }

    /**
     * 取消所有任务
     */
    suspend fun cancelAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        // Each task goes through cancelTask on its own. A failure is recorded per task, while
        // cancellation of the caller is rethrown.
        val cancelledTaskIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        tasks.forEach { task ->
            try {
                cancelTask(task.taskId)
                cancelledTaskIds.add(task.taskId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errors.add(mapOf(
                    "taskId" to task.taskId,
                    "reason" to (e.message ?: "unknown")
                ))
            }
        }

        stopForegroundIfIdle()

        mapOf(
            "cancelledTaskIds" to cancelledTaskIds,
            "errors" to errors
        )
    }

    suspend fun getAllTasks(): List<DownloadTask> {
        return database.downloadDao().getAll().map { toTask(it) }
    }

    suspend fun getTask(taskId: String): DownloadTask? {
        return database.downloadDao().getById(taskId)?.let { toTask(it) }
    }

    /**
     * Picks one of six queries by status filter and sort order. An empty filter counts as no
     * filter, and the total is counted with the same filter. With offset 40, 20 rows returned and
     * a total of 75, hasMore is true because 60 < 75.
     */
    suspend fun getFileTasks(params: GetFileTasksParams): GetFileTasksResult {
        val dao = database.fileDao()
        val entities = when {
            params.statusFilter != null && params.statusFilter.isNotEmpty() -> {
                when (params.sortBy) {
                    FileTaskSortBy.FILE_PATH -> dao.getByTaskIdAndStatusSortByFilePath(
                        params.downloadTaskId, params.statusFilter, params.offset, params.limit
                    )
                    FileTaskSortBy.UPDATED_AT -> dao.getByTaskIdAndStatusSortByUpdatedAt(
                        params.downloadTaskId, params.statusFilter, params.offset, params.limit
                    )
                    FileTaskSortBy.STATUS_PRIORITY -> dao.getByTaskIdAndStatus(
                        params.downloadTaskId, params.statusFilter, params.offset, params.limit
                    )
                }
            }
            else -> {
                when (params.sortBy) {
                    FileTaskSortBy.FILE_PATH -> dao.getByTaskIdSortByFilePath(
                        params.downloadTaskId, params.offset, params.limit
                    )
                    FileTaskSortBy.UPDATED_AT -> dao.getByTaskIdSortByUpdatedAt(
                        params.downloadTaskId, params.offset, params.limit
                    )
                    FileTaskSortBy.STATUS_PRIORITY -> dao.getByTaskId(
                        params.downloadTaskId, params.offset, params.limit
                    )
                }
            }
        }
        
        val total = when {
            params.statusFilter != null && params.statusFilter.isNotEmpty() -> 
                dao.getCountByTaskIdAndStatus(params.downloadTaskId, params.statusFilter)
            else -> dao.getCountByTaskId(params.downloadTaskId)
        }
        
        val tasks = entities.map { toTask(it) }
        val hasMore = params.offset + entities.size < total
        
        return GetFileTasksResult(tasks, total, hasMore)
    }

    /**
     * 更新文件级已下载字节数，并按最小间隔（500ms）对下载进度事件进行一次节流广播。
     *
     * 该方法是从多文件、多线程并发下载的回调路径中调用的，为保证增量统计正确：
     * - 使用 [lastDownloadedBytesByFile] 记录每个文件上次已知的已下载字节数；
     * - 用增量 delta 累加到 [totalDownloadedBytes]；
     * - 使用 [lastProgressEmitTime] 对进度广播进行节流。
     */
    fun updateAndEmitProgress(taskId: String, fileTaskId: String, downloadedBytes: Long) {
        // 1. 通过文件级 delta 累加任务总下载字节
        var delta = 0L
        // The first report for a file only sets its baseline, so bytes reported before it are not
        // counted. With reports of 500 and then 1500, the first adds 0 and the second adds 1000.
        lastDownloadedBytesByFile.compute(fileTaskId) { _, old ->
            delta = if (old == null) 0L else downloadedBytes - old
            downloadedBytes
        }

        // Zero or negative deltas, such as a file reported again from a lower count, leave the
        // total unchanged and send no event. The baseline still moves to the new count.
        if (delta <= 0L) return

        val al = totalDownloadedBytes.getOrPut(taskId) { java.util.concurrent.atomic.AtomicLong(0L) }
        al.addAndGet(delta)

        // 2. 节流：控制“进度事件发送频率”（按任务）
        val now = System.currentTimeMillis()
        // compute makes check-and-set atomic per task, so emit is true only for the call that
        // wrote now. With the last time 1000, a call at 1400 keeps 1000 and sends nothing, while a
        // call at 1500 writes 1500 and sends.
        val emit = lastProgressEmitTime.compute(taskId) { _, lastTime ->
            val last = lastTime ?: 0L
            if (now - last >= 500L) {
                now
            } else {
                last
            }
        } == now

        if (emit) {
            val history = downloadedBytesHistory.getOrPut(taskId) { mutableListOf() }

            // One sample per sent event, so the history is spaced at least 500 ms apart. The
            // oldest entry is dropped past 20.
            synchronized(history) {
                history.add(Pair(now, al.get()))
                if (history.size > 20) history.removeAt(0)
            }

            managerScope.launch {
                emitProgress(taskId)
            }
        }
    }

  /**
   * Builds the task progress event from live file stats rather than the task row, and copies the
   * byte sum back into the row so getTask agrees. With 250 of 1000 bytes, progress is 0.25. With
   * no known total, progress is 0.0.
   */
  internal suspend fun emitProgress(taskId: String) {
    val task = database.downloadDao().getById(taskId) ?: return
    val stats = database.fileDao().getStats(taskId)
    // The task row keeps the sum too, so getTask reports the bytes that the files hold.
    database.downloadDao().updateDownloadedBytes(taskId, stats.downloadedBytes)
    val progress =
      if (stats.totalBytes > 0) stats.downloadedBytes.toDouble() / stats.totalBytes else 0.0
    val speedBytesPerSec = calculateSpeed(taskId)
    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_PROGRESS")
        putString("taskId", taskId)
        putString("folderId", task.folderId)
        putString("status", task.status)
        putInt("totalFiles", stats.totalFiles)
        putInt("completedFiles", stats.completedFiles)
        putInt("failedFiles", stats.failedFiles)
        putLong("transferredBytes", stats.downloadedBytes)
        putLong("totalBytes", stats.totalBytes)
        putDouble("progress", progress)
        putLong("speedBytesPerSec", speedBytesPerSec)
        putLong("createdAt", task.createdAt)
        putLong("updatedAt", task.updatedAt)
      }
    eventEmitter("ct-upload-download.downloadProgress", bundle)

    // Each progress event also tries a notification refresh, which has its own 500 ms throttle.
    updateForegroundNotification()
  }

  /**
   * Speed is the byte growth between the oldest and newest samples within the last 3000 ms. With
   * samples (10000 ms, 1,000,000 B) and (12000 ms, 3,000,000 B), the raw speed is 2,000,000 × 1000
   * / 2000 = 1,000,000 B/s. Fewer than two recent samples count as no sample, so the previous
   * speed decays.
   */
  private fun calculateSpeed(taskId: String): Long {
    val history = downloadedBytesHistory.compute(taskId) { _, old -> old }
    // A task with no history reports 0 without touching its smoothed value.
    if (history == null) return 0L

    return synchronized(history) {
      if (history.size < 2) return smoothSpeed(taskId, 0L)

      val now = System.currentTimeMillis()
      val windowMs = 3000L
      val recent = history.filter { now - it.first <= windowMs }

      if (recent.size < 2) return smoothSpeed(taskId, 0L)

      val first = recent.first()
      val last = recent.last()
      val timeDiff = last.first - first.first
      val bytesDiff = last.second - first.second

      val rawSpeed = if (timeDiff > 0 && bytesDiff > 0) (bytesDiff * 1000) / timeDiff else 0L
      smoothSpeed(taskId, rawSpeed)
    }
  }

  // Blends new samples with the previous speed; without a sample the speed decays until it drops out.
  private fun smoothSpeed(taskId: String, rawSpeed: Long): Long {
    if (rawSpeed <= 0) {
      val prev = smoothedSpeeds[taskId] ?: return 0L
      // Idle decay: 10000 becomes 8000 on the next reading, while 1200 becomes 960, falls under
      // 1024, is removed and reads 0.
      val decayed = (prev * 0.8).toLong()
      if (decayed < 1024) {
        smoothedSpeeds.remove(taskId)
        return 0L
      }
      smoothedSpeeds[taskId] = decayed
      return decayed
    }

    val prev = smoothedSpeeds[taskId]
    // Weights the new sample 0.4 against the old 0.6. A previous 10000 and a raw 20000 give 6000 +
    // 8000 = 14000. The first sample is taken as it is.
    val smoothed = if (prev != null) (prev * 0.6 + rawSpeed * 0.4).toLong() else rawSpeed
    smoothedSpeeds[taskId] = smoothed
    return smoothed
  }

  /**
   * Sends the event synchronously on the caller's thread. Only the notification refresh is
   * launched.
   */
  internal fun emitStatusChanged(taskId: String, status: String, error: DownloadError? = null) {
    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_TASK_STATUS_CHANGED")
        putString("taskId", taskId)
        putString("status", status)
        error?.let {
          putBundle(
            "error",
            Bundle().apply {
              putString("code", it.code)
              putString("message", it.message)
            },
          )
        }
      }
    eventEmitter("ct-upload-download.downloadTaskStatusChanged", bundle)

    managerScope.launch { updateForegroundNotification() }
  }

  /**
   * Every field comes from the entity passed in, so the bytes and progress are those it held when
   * read. Only status and error are set by the caller.
   */
  internal fun emitFileStatus(
    taskId: String,
    fileTask: FileDownloadEntity,
    status: String,
    error: DownloadError? = null,
  ) {
    val progress =
      if (fileTask.fileSize > 0) fileTask.downloadedBytes.toDouble() / fileTask.fileSize else 0.0
    val localPath = resolveLocalPath(fileTask.localPath)

    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_FILE_TASK_STATUS_CHANGED")
        putString("taskId", taskId)
        putString("fileTaskId", fileTask.fileTaskId)
        putString("fileName", fileTask.fileName)
        putString("filePath", fileTask.filePath)
        putString("localPath", localPath ?: "")
        putDouble("fileSize", fileTask.fileSize.toDouble())
        putString("status", status)
        putDouble("transferredBytes", fileTask.downloadedBytes.toDouble())
        putDouble("progress", progress)
        putInt("retryCount", fileTask.retryCount)
        error?.let {
          putBundle(
            "error",
            Bundle().apply {
              putString("code", it.code)
              putString("message", it.message)
            },
          )
        }
      }
    eventEmitter("ct-upload-download.downloadFileTaskStatusChanged", bundle)
  }

  internal fun emitFileStatus(
    taskId: String,
    fileTaskId: String,
    status: String,
    error: DownloadError? = null,
  ) {
    // The row is read in a launched coroutine, so this event can arrive after events sent
    // synchronously later. A row already deleted, for example by cancelTask, still yields an event
    // with zeroed fields and the given status.
    managerScope.launch {
      val fileTask = database.fileDao().getById(fileTaskId)
      if (fileTask != null) {
        emitFileStatus(taskId, fileTask, status, error)
        return@launch
      }
      val bundle =
        Bundle().apply {
          putString("type", "DOWNLOAD_FILE_TASK_STATUS_CHANGED")
          putString("taskId", taskId)
          putString("fileTaskId", fileTaskId)
          putString("fileName", "")
          putString("filePath", "")
          putString("localPath", "")
          putDouble("fileSize", 0.0)
          putString("status", status)
          putDouble("transferredBytes", 0.0)
          putDouble("progress", 0.0)
          putInt("retryCount", 0)
          error?.let {
            putBundle(
              "error",
              Bundle().apply {
                putString("code", it.code)
                putString("message", it.message)
              },
            )
          }
        }
      eventEmitter("ct-upload-download.downloadFileTaskStatusChanged", bundle)
    }
  }

  internal fun resolveLocalPath(localPath: String?): String? {
    if (localPath.isNullOrBlank()) return null
    if (localPath.startsWith("file://")) return Uri.parse(localPath).path
    if (localPath.startsWith("content://")) return localPath
    if (localPath.startsWith(File.separator)) return localPath
    return File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        localPath,
      )
      .absolutePath
  }

  /**
   * Turns the service's reason codes into messages, paused reasons included. An unknown code
   * becomes "Error code: " followed by the number.
   */
  private fun systemDownloadErrorMessage(reason: Int): String {
    return when (reason) {
      SystemDownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume download"
      SystemDownloadManager.ERROR_DEVICE_NOT_FOUND -> "External storage not found"
      SystemDownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists"
      SystemDownloadManager.ERROR_FILE_ERROR -> "File error"
      SystemDownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error"
      SystemDownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient storage space"
      SystemDownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
      SystemDownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unhandled HTTP code"
      SystemDownloadManager.ERROR_UNKNOWN -> "Unknown error"
      SystemDownloadManager.PAUSED_QUEUED_FOR_WIFI -> "Waiting for WiFi"
      SystemDownloadManager.PAUSED_UNKNOWN -> "Paused (unknown reason)"
      SystemDownloadManager.PAUSED_WAITING_FOR_NETWORK -> "Waiting for network"
      SystemDownloadManager.PAUSED_WAITING_TO_RETRY -> "Waiting to retry"
      else -> "Error code: $reason"
    }
  }

  /**
   * Typed values keep their type in the data bundle, anything else is stored as its toString, and
   * the timestamp is sent as a Double.
   */
  private fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>?) {
    val bundle =
      Bundle().apply {
        putDouble("timestamp", System.currentTimeMillis().toDouble())
        putString("level", level)
        putString("action", action)
        putString("message", message)
        data?.let {
          putBundle(
            "data",
            Bundle().apply {
              it.forEach { (k, v) ->
                when (v) {
                  is String -> putString(k, v)
                  is Int -> putInt(k, v)
                  is Long -> putLong(k, v)
                  is Double -> putDouble(k, v)
                  is Boolean -> putBoolean(k, v)
                  null -> putString(k, null)
                  else -> putString(k, v.toString())
                }
              }
            },
          )
        }
      }
    eventEmitter("ct-upload-download.log", bundle)
  }

  internal fun isPaused(taskId: String): Boolean = isPaused[taskId] == true

  /**
   * Needs a Wi-Fi transport with either a validated or an internet capability. No active network,
   * or no capabilities for it, counts as not connected.
   */
  private fun isWifiConnected(): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val nw = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(nw) ?: return false
    if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
      caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
  }

  internal fun startForegroundService() {
    synchronized(foregroundLock) {
      // The counter rises even when the service is already running, so a stopForegroundIfIdle in
      // progress sees that a start happened after its check.
      foregroundStartCount++
      if (isForegroundActive) return
      DownloadForegroundService.start(context)
      isForegroundActive = true
    }
  }

    // ---- Internal helpers ----

    private suspend fun cancelPausedSystemDownloads(taskId: String) {
        // Used for tasks found paused at restore. Every service download still recorded for their
        // active or paused files is removed and its id cleared, then the files are marked paused,
        // so a later resume enqueues them anew. Only the first 2000 rows are handled.
        val fileDao = database.fileDao()
        // Check all possible statuses that may have downloadId
        val pendingFiles = fileDao.getByTaskIdAndStatus(
            taskId,
            listOf("downloading", "preparing", "paused"),
            0,
            2000
        )
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        for (file in pendingFiles) {
            val dlId = file.downloadId
            if (dlId != null) {
                dm.remove(dlId)
                fileDao.updateDownloadId(file.fileTaskId, null)
            }
        }
        fileDao.markActiveFilesPaused(taskId)
    }

    /**
     * Cancels all active SYSTEM engine DownloadManager entries for the given task.
     */
    private suspend fun cancelSystemDownloads(taskId: String) {
        val fileDao = database.fileDao()

        // Use SQL-level filtering to only get files with non-null downloadId
        val filesWithDlId = fileDao.getByTaskIdWithDownloadId(taskId)
        if (filesWithDlId.isEmpty()) return

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        for (file in filesWithDlId) {
            val dlId = file.downloadId ?: continue
            dm.remove(dlId)
            fileDao.updateDownloadId(file.fileTaskId, null)
        }
    }

    private fun stopForegroundIfIdle() {
        // Runs later on managerScope. It snapshots the start counter, checks for active tasks, and
        // stops only if no start came in between. With a snapshot of 5, a resumeTask that raises
        // the count to 6 before the check keeps the service running.
        managerScope.launch {
            val startCount = synchronized(foregroundLock) { foregroundStartCount }
            val activeTasks = database.downloadDao().getActiveTasks()
            if (activeTasks.isEmpty()) {
                synchronized(foregroundLock) {
                    if (foregroundStartCount == startCount) {
                        DownloadForegroundService.stop(context)
                        isForegroundActive = false
                    }
                }
            }
        }
    }

    /**
     * 更新前台服务通知，显示当前活跃下载任务数和整体进度。
     * 仅在前台服务已启动时执行，否则忽略。
     * 限制最大更新频率为每 500ms 一次。
     * Uses compare-and-set to ensure only one coroutine updates at a time.
     */
    private suspend fun updateForegroundNotification() {
        if (!isForegroundActive) return

        val now = System.currentTimeMillis()
        val lastUpdate = lastForegroundNotificationUpdate.get()
        if (now - lastUpdate < 500L) return
        // Only the coroutine that wins the compare-and-set refreshes, so concurrent callers within
        // the same 500 ms skip.
        if (!lastForegroundNotificationUpdate.compareAndSet(lastUpdate, now)) return

        val activeTasks = database.downloadDao().getByStatuses(
            listOf(
                "pending",
                "fetching",
                "downloading",
                "waiting_for_wifi"
            )
        )
        if (activeTasks.isEmpty()) return

        // 统计整体进度
        var totalFilesSum = 0L
        var completedFilesSum = 0L
        for (task in activeTasks) {
            val stats = database.fileDao().getStats(task.taskId)
            totalFilesSum += stats.totalFiles
            completedFilesSum += stats.completedFiles
        }

        // 计算模板变量（来自整体统计）
        val firstTask = activeTasks.first()
        // Title and content templates come only from the first active task's options. Unreadable
        // options fall back to the default texts.
        val options = try { DownloadOptions.fromJson(firstTask.optionsJson) } catch (_: Exception) { null }
        val activeCount = activeTasks.size
        val downloadedSize = completedFilesSum.toString()
        val totalSize = if (totalFilesSum > 0) totalFilesSum.toString() else ""
        // A single active task lends its folder name. With several, the name placeholders become
        // empty.
        val taskName = if (activeCount == 1) firstTask.folderName else ""

        // 确定标题和内容
        val title = options?.notification?.title
        val content = options?.notification?.content

        val resolvedTitle = when {
            !title.isNullOrBlank() -> applyNotificationTemplate(title, taskName, activeCount, downloadedSize, totalSize)
            else -> "正在下载 $activeCount 个任务"
        }
        val resolvedContent = when {
            !content.isNullOrBlank() -> applyNotificationTemplate(content, taskName, activeCount, downloadedSize, totalSize)
            totalSize.isNotEmpty() -> "已下载文件 $downloadedSize / $totalSize 个"
            else -> "已下载文件 $downloadedSize 个"
        }

        DownloadForegroundService.updateProgress(
            context,
            resolvedTitle,
            resolvedContent,
            completedFilesSum,
            totalFilesSum
        )
    }

    /**
     * 解析通知模板中的变量占位符
     */
    private fun applyNotificationTemplate(
        template: String,
        taskName: String,
        activeCount: Int,
        downloadedSize: String,
        totalSize: String
    ): String {
        // The three name placeholders all receive the same value. Unknown placeholders are left as
        // written.
        return template
            .replace("{taskName}", taskName)
            .replace("{name}", taskName)
            .replace("{folderName}", taskName)
            .replace("{activeCount}", activeCount.toString())
            .replace("{downloadedSize}", downloadedSize)
            .replace("{totalSize}", totalSize)
    }

    /**
     * Progress comes from the bytes stored in the row, which emitProgress keeps in step with the
     * file table, and speed comes from the in-memory history. downloadPath falls back to the
     * stored base under public Downloads only when parsing the options throws.
     */
    private fun toTask(entity: DownloadEntity): DownloadTask = DownloadTask(
        taskId = entity.taskId,
        folderId = entity.folderId,
        folderName = entity.folderName,
        status = entity.status,
        totalFiles = entity.totalFiles,
        completedFiles = entity.completedFiles,
        failedFiles = entity.failedFiles,
        downloadedBytes = entity.downloadedBytes,
        totalBytes = entity.totalBytes,
        progress = if (entity.totalBytes > 0) {
            entity.downloadedBytes.toDouble() / entity.totalBytes.toDouble()
        } else 0.0,
        speedBytesPerSec = calculateSpeed(entity.taskId),
        createdAt = entity.createdAt,
        updatedAt = entity.updatedAt,
        error = if (entity.errorCode != null) DownloadError(
            code = entity.errorCode,
            message = entity.errorMessage ?: ""
        ) else null,
        downloadPath = (try { (DownloadOptions.fromJson(entity.optionsJson)).publicBasePath } catch (_: Exception) { File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), entity.downloadBasePath).absolutePath })!!
    )

    /**
     * localPath is resolved the same way as in the file status events, so both report the same
     * location.
     */
    private fun toTask(entity: FileDownloadEntity): FileDownloadTask = FileDownloadTask(
        fileTaskId = entity.fileTaskId,
        taskId = entity.taskId,
        fileId = entity.fileId,
        fileName = entity.fileName,
        filePath = entity.filePath,
        localPath = resolveLocalPath(entity.localPath),
        fileSize = entity.fileSize,
        status = entity.status,
        downloadedBytes = entity.downloadedBytes,
        progress = if (entity.fileSize > 0) {
            entity.downloadedBytes.toDouble() / entity.fileSize.toDouble()
        } else 0.0,
        retryCount = entity.retryCount,
        error = if (entity.errorCode != null) DownloadError(
            code = entity.errorCode,
            message = entity.errorMessage ?: ""
        ) else null
    )

    // The system engine's callbacks and the restore of one task, run by the job classes below.
    private suspend fun onFileProgress(fileTaskId: String, downloaded: Long, taskId: String) =
        DownloadManagerProgressJob(this, fileTaskId, downloaded, taskId).run()

    private suspend fun onFileStatus(
        fileTaskId: String, success: Boolean, localPath: String?, error: DownloadError?, taskId: String, options: DownloadOptions
    ) = DownloadManagerCompletionJob(success, this, fileTaskId, localPath ?: "", taskId, error, options).run()

    /**
     * The engine is passed in a reference holder. If the holder has no engine, the job throws when
     * it needs to cancel an orphaned download.
     */
    private suspend fun onFileCompleted(fileTaskId: String, downloadId: Long, engine: SystemDownloadEngine) =
        DownloadManagerDownloadIdJob(this, fileTaskId, downloadId, Ref.ObjectRef<SystemDownloadEngine>().apply { element = engine }).run()

    private suspend fun restoreJob(folder: DownloadEntity) {
        val engine = taskEngineType[folder.taskId] ?: DownloadOptions.fromJson(folder.optionsJson).engine
        // Runs in the caller's own coroutine, so the job's final removal from activeJobs targets
        // the job that called it.
        DownloadManagerRestoreJob(folder, this, engine).run(CoroutineScope(coroutineContext))
    }

    private suspend fun refreshSystemTaskSuspend(taskId: String) {
        // A deleted task row makes this a no-op.
        restoreJob(database.downloadDao().getById(taskId) ?: return)
    }

    fun destroy() {
        // Cancelling the scope stops every coroutine launched here, including pending event and
        // cleanup launches. Database rows are left as they are.
        managerScope.cancel()
        activeJobs.clear()
        activeOkHttpCalls.values.forEach { it.cancel() }
        activeOkHttpCalls.clear()
        systemEngines.values.forEach { it.destroy() }
        systemEngines.clear()
        taskEngineType.clear()
    }

    suspend fun clearAllTasks(): Int = withContext(Dispatchers.IO) {
        Log.d(TAG, "Clearing all tasks from database")

        // Engines of running tasks are destroyed along with their jobs. All in-memory state is
        // then cleared before the rows go.
        for ((key, job) in activeJobs) {
            job.cancel()
            systemEngines[key]?.destroy()
        }
        activeJobs.clear()
        isPaused.clear()
        for (call in activeOkHttpCalls.values) {
            call.cancel()
        }
        activeOkHttpCalls.clear()
        downloadedBytesHistory.clear()
        lastProgressEmitTime.clear()
        smoothedSpeeds.clear()
        systemEngines.clear()
        taskEngineType.clear()
        // Clean up system downloads for all tasks before deleting from DB
        val allTasks = database.downloadDao().getAll()
        // Service downloads are removed while their ids can still be read from the rows deleted
        // below.
        for (task in allTasks) {
            val opts = DownloadOptions.fromJson(task.optionsJson)
            if (opts.engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                cancelSystemDownloads(task.taskId)
            }
        }
        database.fileDao().deleteAll()
        database.downloadDao().deleteAll()

        Log.d(TAG, "All tasks cleared")
        // Returns the number of task rows that existed before the deletion.
        allTasks.size
    }

    suspend fun setGlobalConcurrency(maxConcurrency: Int) {
        DownloadLimiter.setGlobalConcurrency(maxConcurrency)
    }

    fun getGlobalConcurrency(): Int = DownloadLimiter.getGlobalConcurrency()

    /**
     * Restarts transfers in progress for one task, or every active task when taskId is null. It
     * stops the current job and its downloads, resets downloading files, clears stored URLs so
     * fresh ones are fetched, then starts a new job. Only the cached engine type is consulted, so
     * a task with no cache entry gets no system batch cancel.
     */
    suspend fun restartDownloadingFiles(taskId: String?) {
        val tasks = if (taskId == null) {
            database.downloadDao().getActiveTasks()
        } else {
            listOfNotNull(database.downloadDao().getById(taskId))
        }

        for (task in tasks) {
            val engine = taskEngineType[task.taskId]
            when (engine) {
                DownloadEngine.SYSTEM_DOWNLOAD -> {
                    systemEngines[task.taskId]?.let {
                        val allFiles = database.fileDao().getByTaskIdAndStatus(
                            task.taskId, listOf("downloading"), 0, 2000
                        )
                        // Downloading files are cancelled in the engine first, so the service
                        // stops them before the rows are reset.
                        it.cancelBatch(allFiles.map { f -> f.fileTaskId })
                    }
                }
                else -> {}
            }
            val existingJob = activeJobs[task.taskId]
            if (existingJob != null) {
                existingJob.cancel()
                // Its running downloads are its children: their calls are cut and they end before the
                // files start again from what their temp files hold.
                cancelActiveCalls(task.taskId)
                existingJob.join()
                activeJobs.remove(task.taskId, existingJob)
            }
            // Reset only after the old job has been joined, so no running download writes a status
            // over the reset.
            database.fileDao().resetDownloadingFiles(task.taskId)
            database.fileDao().clearDownloadUrls(task.taskId, listOf("downloading", "preparing", "pending"))
            // Started lazily so that only the job actually registered for the task runs
            val newJob = managerScope.launch(start = CoroutineStart.LAZY) {
                restartDownloadJob(engine, task)
            }
            // Only the job that wins the slot runs. If another caller registered one first, the
            // new job is cancelled unstarted.
            if (activeJobs.putIfAbsent(task.taskId, newJob) == null) {
                newJob.start()
            } else {
                newJob.cancel()
            }
            Log.d(TAG, "Restarted downloading files for task ${task.taskId}")
        }
        // Starts the service, then lets stopForegroundIfIdle turn it off again if no task is
        // active.
        startForegroundService()
        stopForegroundIfIdle()
    }

    // region 任务级控制（暂停、恢复、状态管理）

    suspend fun pauseAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        val pausedTaskIds = mutableListOf<String>()
        val alreadyPausedIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        // Only running statuses are paused and already paused tasks are listed separately. Other
        // statuses, such as completed, failed or canceled, appear in neither list.
        tasks.forEach { task ->
            when (task.status) {
                "downloading",
                "pending",
                "fetching",
                "waiting_for_wifi" -> {
                    try {
                        pauseTask(task.taskId)
                        pausedTaskIds.add(task.taskId)
                    } catch (error: Exception) {
                        errors.add(mapOf(
                            "taskId" to task.taskId,
                            "reason" to (error.message ?: "unknown")
                        ))
                    }
                }
                "paused" -> {
                    alreadyPausedIds.add(task.taskId)
                }
            }
        }

        stopForegroundIfIdle()

        return@withContext mapOf(
            "pausedTaskIds" to pausedTaskIds,
            "alreadyPausedIds" to alreadyPausedIds,
            "errors" to errors
        )
    }

    suspend fun resumeAllTasks(): Map<String, Any> = withContext(Dispatchers.IO) {
        val resumedTaskIds = mutableListOf<String>()
        val alreadyRunningIds = mutableListOf<String>()
        val errors = mutableListOf<Map<String, String>>()

        val tasks = getAllTasks()
        // Only paused tasks are resumed. Running ones are listed as already running, and pending
        // tasks appear in neither list.
        tasks.forEach { task ->
            when (task.status) {
                "downloading",
                "fetching",
                "waiting_for_wifi" -> {
                    alreadyRunningIds.add(task.taskId)
                }
                "paused" -> {
                    try {
                        resumeTask(task.taskId)
                        resumedTaskIds.add(task.taskId)
                    } catch (error: Exception) {
                        errors.add(mapOf(
                            "taskId" to task.taskId,
                            "reason" to (error.message ?: "unknown")
                        ))
                    }
                }
            }
        }

        startForegroundService()
        stopForegroundIfIdle()

        return@withContext mapOf(
            "resumedTaskIds" to resumedTaskIds,
            "alreadyRunningIds" to alreadyRunningIds,
            "errors" to errors
        )
    }

    // endregion

    // region 内部状态恢复

    suspend fun restoreActiveTasks() {
        // Paused tasks are settled first. System ones lose their service downloads and the others
        // only have their active files marked paused, so nothing of theirs runs until a resume.
        val pausedTasks = database.downloadDao().getByStatuses(listOf("paused"))
        pausedTasks.forEach { entity ->
            val engine = DownloadOptions.fromJson(entity.optionsJson).engine
            taskEngineType[entity.taskId] = engine
            if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                cancelPausedSystemDownloads(entity.taskId)
            } else {
                database.fileDao().markActiveFilesPaused(entity.taskId)
            }
        }

        val unfinishedTasks = database.downloadDao().getActiveTasks()
        if (unfinishedTasks.isEmpty()) {
            stopForegroundIfIdle()
            return
        }

        startForegroundService()
        // For each unfinished task, the engine is cached and the flag is set from the stored
        // status. Paused tasks are skipped.
        unfinishedTasks.forEach { entity ->
            val engine = DownloadOptions.fromJson(entity.optionsJson).engine
            taskEngineType[entity.taskId] = engine
            isPaused[entity.taskId] = entity.status == "paused"
            if (entity.status == "paused") {
                return@forEach
            }
            if (engine != DownloadEngine.SYSTEM_DOWNLOAD) {
                // Only in-process tasks reset their downloading files. System tasks keep theirs,
                // for restoreSystemDownloads to match against the service.
                database.fileDao().resetDownloadingFiles(entity.taskId)
            }
            val job = managerScope.launch(start = CoroutineStart.LAZY) {
                if (engine == DownloadEngine.SYSTEM_DOWNLOAD) {
                    refreshSystemTaskSuspend(entity.taskId)
                } else {
                    restoreJob(entity)
                }
            }
            // The entry is written directly, not through putIfAbsent, and the job removes it
            // itself when it finishes.
            activeJobs[entity.taskId] = job
            job.start()
        }
        stopForegroundIfIdle()
    }

    // endregion
}

/**
 * 单文件下载：暂停中时跳过执行。
 */
private class DownloadManagerDownloadJob(
    private val manager: DownloadManager,
    private val taskId: String,
    private val file: FileDownloadEntity
) {
    /**
     * Skips the file if the task is paused or the row is no longer pending when the slot is
     * granted, so a pause or cancel while it waited means no download.
     */
    suspend fun run() {
        // Checked when the job runs rather than when it was queued, so a pause or a cancel in
        // between skips the file.
        if (!manager.isPaused(taskId) && manager.database.fileDao().getById(file.fileTaskId)?.status == "pending") {
            manager.downloadFile(taskId, file)
        }
    }
}

/**
 * 下载进度持久化与广播。
 */
private class DownloadManagerProgressJob(
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val downloaded: Long,
    private val taskId: String
) {
    /**
     * The row is written before the throttled event, so an event that does go out reads the new
     * byte count.
     */
    suspend fun run() {
        manager.database.fileDao().updateDownloadedBytes(fileTaskId, downloaded)
        manager.updateAndEmitProgress(taskId, fileTaskId, downloaded)
    }
}

/**
 * 下载完成结果持久化与广播。
 */
private class DownloadManagerCompletionJob(
    private val success: Boolean,
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val localPath: String,
    private val taskId: String,
    private val error: DownloadError?,
    private val options: DownloadOptions
) {
    /**
     * Success marks the file completed and stores the resolved path when one exists. Failure
     * records the error, with the code DOWNLOAD_FAILED when none is given, and a retry count of
     * maxRetries. Both paths end with a task progress event.
     */
    suspend fun run() {
        if (success) {
            manager.database.fileDao().updateStatus(fileTaskId, "completed")
            val resolvedLocalPath = manager.resolveLocalPath(localPath)
            if (!resolvedLocalPath.isNullOrEmpty()) {
                manager.database.fileDao().updateLocalPath(fileTaskId, resolvedLocalPath)
            }
            manager.database.downloadDao().incrementCompletedFiles(taskId)
            manager.emitFileStatus(taskId, fileTaskId, "completed")
        } else {
            val err = error ?: DownloadError("DOWNLOAD_FAILED", "Unknown error")
            manager.database.fileDao().updateStatusWithError(
                fileTaskId, "failed", err.code, err.message,
                retryCount = options.maxRetries
            )
            manager.database.downloadDao().incrementFailedFiles(taskId)
            manager.emitFileStatus(taskId, fileTaskId, "failed", err)
        }
        manager.emitProgress(taskId)
    }
}

/**
 * 系统下载获得 downloadId 后写入数据库。
 *
 * 如果数据库中文件状态已经不是 downloading，则不落库，并取消这个孤立的 downloadId。
 */
private class DownloadManagerDownloadIdJob(
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val downloadId: Long,
    private val engineRef: Ref.ObjectRef<SystemDownloadEngine>
) {
    /**
     * A file no longer in downloading, for example canceled or reset while it was being enqueued,
     * does not take the id, and the matching service download is cancelled instead.
     */
    suspend fun run() {
        val dm = manager.database.fileDao().getById(fileTaskId)
        if (dm?.status != "downloading") {
            Log.d(
                "DownloadManager",
                "Skip persisting downloadId for $fileTaskId because status=${dm?.status}; canceling orphan downloadId=$downloadId"
            )
            val engine: SystemDownloadEngine = engineRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property engine has not been initialized")
            engine.cancelDownloadById(downloadId, fileTaskId = fileTaskId)
        } else {
            manager.database.fileDao().updateDownloadId(fileTaskId, downloadId)
        }
    }
}

/**
 * 恢复任务执行结束（正常或异常）后，移除 activeJobs 中当前 Job 的引用。
 */
private class DownloadManagerRestoreJob(
    private val folder: DownloadEntity,
    private val manager: DownloadManager,
    private val engine: DownloadEngine
) {
    /**
     * A task stored as fetching resumes its listing. Every other status goes straight to the
     * scheduler of its engine. The registration is dropped in finally, so a failure also frees the
     * slot for a later start.
     */
    suspend fun run(scope: CoroutineScope) {
        try {
            if (folder.status == "fetching") {
                manager.resumeFetchTask(folder, engine)
            } else {
                when (engine) {
                    DownloadEngine.SYSTEM_DOWNLOAD ->
                        manager.startSystemDownloadScheduler(folder.taskId)
                    else ->
                        manager.startDownloadScheduler(folder.taskId)
                }
            }
        } finally {
            removeActiveJob(scope)
        }
    }

    /**
     * Removes the entry only while it still maps to this coroutine's job. Without a job in the
     * context, the entry is removed unconditionally.
     */
    private fun removeActiveJob(scope: CoroutineScope) {
        val job = scope.coroutineContext[Job]
        if (job != null) {
            manager.activeJobs.remove(folder.taskId, job)
        } else {
            manager.activeJobs.remove(folder.taskId)
        }
    }
}
