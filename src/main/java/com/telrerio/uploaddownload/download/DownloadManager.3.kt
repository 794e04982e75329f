package com.telrerio.uploaddownload.download

import android.content.Context
import android.util.Log
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DownloadManager private constructor(private val context: Context) {

    internal val database: DownloadDatabase = DownloadDatabase.getInstance(context)

    private val apiClient = ApiClient()

    private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()

    private val systemScheduleLock = Mutex()

    private val isPaused: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()

    internal val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /*
     * Starts the system download scheduler for a task: loads the task, builds and
     * configures the system engine, then feeds pending files to the engine until
     * the task has no work left.
     */
    internal suspend fun startSystemDownloadScheduler(taskId: String) {
        val entity = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(entity.optionsJson)
        val apiConfig = DownloadApiConfig.fromJson(entity.apiConfigJson)

        Log.d("DownloadManager", "Starting SystemDownloadEngine scheduler for task $taskId with batch scheduling")

        // onFileComplete 回调需要引用 engine 本身，因此先声明后赋值
        lateinit var engine: SystemDownloadEngine
        engine = SystemDownloadEngine(
            context = context,
            onProgress = { fileTaskId, progress, _ ->
                managerScope.launch { onFileProgress(fileTaskId, progress, taskId) }
            },
            onStatusChange = { fileTaskId, success, message, error ->
                managerScope.launch { onFileStatus(fileTaskId, success, message, error, taskId, options) }
            },
            getDownloadUrl = { downloadSign ->
                try {
                    apiClient.fetchDownloadUrl(apiConfig, downloadSign)
                } catch (e: Exception) {
                    Log.e("DownloadManager", "Failed to fetch download URL for downloadSign: ${e.message}")
                    // A failed lookup is logged and handed back as null instead of being thrown
                    // into the engine callback.
                    null
                }
            },
            onFileComplete = { fileTaskId, downloadId ->
                managerScope.launch { onFileCompleted(fileTaskId, downloadId, engine) }
            }
        )

        engine.setRetryConfig(options.maxRetries, options.retryDelayMs, apiConfig.commonHeaders)
        engine.setWifiOnly(options.wifiOnly)
        engine.start()
        systemEngines[taskId] = engine
        // Cleared before the loop, which stops as soon as this task is marked paused.
        isPaused[taskId] = false

        // 将残留的 preparing 状态文件重置
        database.fileDao().resetPreparingFiles(taskId)

        restoreSystemDownloads(taskId, engine, options)

        // ── 批量调度循环 ──
        // 挑选文件与入队分别在 systemScheduleLock 内完成，准备下载在锁外进行
        var isWaitingForWifi = false
        // The finally block also runs when the coroutine is cancelled or a step throws, so no file
        // is left stuck in preparing.
        try {
            while (coroutineContext.isActive && !isPaused(taskId)) {
                // wifiOnly 等待期间不持 systemScheduleLock，允许其它逻辑推进
                if (options.wifiOnly && !isWifiConnected()) {
                    // The status is written and emitted only on the first check of a wait, not on
                    // every one-second poll.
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
                    // Slots are bounded by this engine, the global limit and a batch cap of 100.
                    // With 480 engine-active, a global limit of 10 and 3 downloading: min(20,
                    // max(0, 7)) = 7. If the engine holds over 500, the result is negative and
                    // nothing is picked.
                    Log.d("DownloadManager", "=== availableSlots=$availableSlots")

                    if (availableSlots > 0) {
                        val nextFiles = database.fileDao().getPendingFiles(taskId, availableSlots)
                        Log.d("DownloadManager", "=== pendingFiles.size=${nextFiles.size} for taskId=$taskId")
                        if (nextFiles.isEmpty()) {
                            // 没有待处理或下载中的文件且引擎空闲时，任务完成
                            val stats = database.fileDao().getStats(taskId)
                            val hasPending = stats.pendingFiles > 0
                            val hasDownloading = stats.downloadingFiles > 0
                            // Empty counts are not enough; the engine must also be idle, or files
                            // it still holds would be cut off by the break.
                            if (!hasPending && !hasDownloading && engine.getActiveCount() == 0) {
                                Log.d("DownloadManager", "All downloads complete for task $taskId")
                                allComplete = true
                            }
                            // Leaves filesToPrepare empty, so unless allComplete is set the loop
                            // waits 500 ms and tries again.
                            return@withLock
                        }

                        // 阶段一：pending → preparing
                        val preparing = mutableListOf<FileDownloadEntity>()
                        for (file in nextFiles) {
                            // The update only counts when the row is still pending, so a file
                            // already claimed by another pass is skipped rather than prepared
                            // twice.
                            if (database.fileDao().markPendingPreparing(file.fileTaskId) > 0) {
                                emitFileStatus(taskId, file, "preparing")
                                preparing.add(file)
                            }
                        }

                        if (preparing.isNotEmpty()) {
                            filesToPrepare = preparing
                            batchLimit = availableSlots
                        } else {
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
                // Keeps the batch within the slot count measured under the lock.
                if (preparedFiles.size > batchLimit) {
                    preparedFiles = preparedFiles.take(batchLimit)
                }

                // 阶段二：preparing → downloading 并入队
                systemScheduleLock.withLock {
                    if (preparedFiles.isNotEmpty()) {
                        val toEnqueue = mutableListOf<FileDownloadEntity>()
                        for (file in preparedFiles) {
                            // Only files still in preparing move to downloading; a file whose
                            // status changed while it was prepared outside the lock is left out of
                            // the batch.
                            if (database.fileDao().markPreparingDownloading(file.fileTaskId) > 0) {
                                toEnqueue.add(file)
                            } else {
                                Log.d("DownloadManager", "Skip enqueue for ${file.fileTaskId}; status changed before enqueue")
                            }
                        }
                        if (toEnqueue.isNotEmpty()) {
                            Log.d("DownloadManager", "Enqueueing batch: ${toEnqueue.size} files (active: ${engine.getActiveCount()})")
                            val result = engine.enqueueBatch(
                                entities = toEnqueue,
                                headers = apiConfig.commonHeaders,
                                notificationTitle = options.notification?.title ?: entity.folderName,
                                notificationContent = options.notification?.content
                            )
                            Log.d("DownloadManager", "=== enqueueBatch result size=${result.size} for taskId=$taskId")
                            val newGlobalActive = database.fileDao().getDownloadingCount()
                            Log.d("DownloadManager", "=== Status updated, new globalActive=$newGlobalActive")
                            enqueued = true
                        }
                    }
                } // systemScheduleLock.withLock
                // A short pause after a successful enqueue lets free slots refill quickly;
                // otherwise it backs off.
                delay(if (enqueued) 100 else 500)
            }
        } finally {
            // 退出调度循环时重置 preparing 状态
            database.fileDao().resetPreparingFiles(taskId)
        }

        // 等待剩余下载完成
        while (engine.getActiveCount() > 0 && !isPaused(taskId)) {
            delay(500)
        }

        // Reached once the loop ends and the engine has drained or the task is paused; a
        // cancellation exits earlier.
        checkSystemDownloadCompletion(taskId)
    }

    companion object
}
