/*
 * Tracks file uploads grouped into batches and keeps their progress, speed and status in a shared
 * UploadDatabase. The init block builds that database singleton at most once across instances,
 * using a second check under a lock, before the later properties are initialized. Per-file and
 * per-batch state lives in concurrent maps keyed by file name or batch key. The companion helpers
 * take the manager as an argument to read those maps and the database: one derives a smoothed
 * upload speed, one writes clamped progress and throttles snapshots, one derives a batch status
 * from file counts, and one moves paused files back to pending.
 */
package unnamed

import android.content.Context
import com.telrerio.uploaddownload.upload.UploadDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class UploadManager(
    private val context: Context,
    val eventSender: EventSender,
    private val dispatcher: RetryConfig
) {
    @Volatile
    private var lastTimestamp = 0L

    // ===================== 存储 =====================
    val database: UploadDatabase

    init {
        // 数据库单例尚未创建时在此构建
        var instance = UploadDatabase.instance
        if (instance == null) {
            // The lock is on the UploadDatabase object, so concurrent constructions cannot each
            // build their own database.
            instance = synchronized(UploadDatabase) {
                val existing = UploadDatabase.instance
                // Another thread may have built the database while this one waited for the lock,
                // so that instance is returned instead.
                if (existing != null) return@synchronized existing
                val applicationContext = context.applicationContext
                val builder = DatabaseBuilders.newBuilder(applicationContext, "ct_upload_uploads.db", UploadDatabase::class.java)
                builder.requireMigration = false
                builder.allowDestructiveMigrationOnDowngrade = true
                builder.allowDestructiveMigrationForAllTables = true
                val built = builder.build() as UploadDatabase
                UploadDatabase.instance = built
                built
            }
        }
        database = instance
    }

    /**
     * Receives this while the constructor is still running, so properties declared below this line
     * are not yet assigned at that moment.
     */
    private val jobStore = JobStore(context, UploadCallback(19, this))
    private val networkMonitor = NetworkMonitor(context, 14)
    private val dispatcher2 = CoroutineScopeHolder(context, 14)
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // ===================== 并发状态 =====================
    private val activeSchedulers = ConcurrentHashMap<String, Job>()
    private val pendingTasks = ConcurrentHashMap<String, Any>()

    /**
     * A file name present here makes updateProgress skip its database write.
     */
    private val activeUploads = ConcurrentHashMap<String, SourceRequest>()
    private val pausedBatches = ConcurrentHashMap<String, Boolean>()
    /**
     * updateProgress uses this map as the time in milliseconds of the last snapshot per batch key.
     */
    private val cancelledBatches = ConcurrentHashMap<String, Long>()
    private val lock = Any()

    // ===================== 速度计算 =====================
    private val batchProgress = ConcurrentHashMap<String, Any>()
    private val batchStatuses = ConcurrentHashMap<String, Any>()
    /**
     * Per-file list of (timestamp in ms, uploaded bytes) samples read by computeSpeed.
     */
    private val fileStates = ConcurrentHashMap<String, List<Pair<Long, Long>>>()
    private val concurrencyLimit = 20

    /**
     * In computeSpeed this is the 3 second window that samples must fall in.
     */
    private val retryDelayMillis = 3000L
    /**
     * Weight given to the new reading when smoothing the speed; the remaining 0.75 goes to the
     * previous value.
     */
    private val backoffFactor = 0.25
    /**
     * Last smoothed speed in bytes per second per file name.
     */
    val activeUploads2 = ConcurrentHashMap<String, Long>()
    private val trackedKeys: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    @Volatile
    private var mode = 1

    companion object {
        // 根据最近 retryDelayMillis 内的 (时间, 字节数) 采样计算速度（字节/秒），并做平滑
        private fun computeSpeed(manager: UploadManager, fileName: String): Long {
            val states = manager.fileStates
            val record = states.compute(fileName, BatchMapper(EventSender(22), 10))
            var speed = 0L
            if (record != null) {
                // The sample list is locked while it is read, so it is not read in the middle of
                // an update made under the same lock.
                synchronized(record) {
                    if (record.size >= 2) {
                        val now = System.currentTimeMillis()
                        val copied = ArrayList<Pair<Long, Long>>()
                        var currentRecord: List<Pair<Long, Long>> = copied
                        for (v in record) {
                            if (now - v.first <= manager.retryDelayMillis) {
                                copied.add(v)
                            }
                        }
                        // With fewer than two recent samples, the two oldest samples are used
                        // instead.
                        if (copied.size < 2) {
                            currentRecord = record.take(2)
                        }
                        val first1 = currentRecord.first()
                        val last1 = currentRecord.last()
                        val dMillis = last1.first - first1.first
                        val dBytes = last1.second - first1.second
                        // Example: samples (1000 ms, 0) and (3000 ms, 4000 B) give 4000 * 1000 /
                        // 2000 = 2000 B/s; an empty or backwards interval gives 0.
                        val speed2 = if (dMillis > 0L && dBytes > 0L) {
                            dBytes * 1000L / dMillis
                        } else {
                            0L
                        }

                        val uploads = manager.activeUploads2
                        // A zero reading drops the stored speed, so the next positive reading
                        // starts fresh without smoothing.
                        if (speed2 <= 0L) {
                            uploads.remove(fileName)
                        } else {
                            val last = uploads[fileName]
                            speed = if (last == null) {
                                speed2
                            } else {
                                (speed2 * manager.backoffFactor + (1.0 - manager.backoffFactor) * last).toLong()
                            }
                            uploads[fileName] = speed
                        }
                        return speed
                    }
                }
                return 0L
            }
            return 0L
        }

        private suspend fun updateProgress(manager: UploadManager, sourceFile: SourceRequest, latest: Long, batchKey: String) {
            val pausedRecords = manager.cancelledBatches
            val db = manager.database
            val activeRecord = manager.activeUploads[sourceFile.name]
            if (activeRecord == null) {
                // The database is only read for files not in activeUploads.
                val record = db.fileDao().getByKey(sourceFile.name)
                if (record != null) {
                    // Rows in any other status keep their progress unchanged.
                    if (record.status != "uploading") {
                        return
                    }
                    // Progress never goes backwards and never passes the total: latest 5000,
                    // stored 4000, total 4500 gives 4500.
                    var currentCompleted = Math.max(latest, record.uploadedBytes)
                    if (currentCompleted > record.totalBytes) {
                        currentCompleted = record.totalBytes
                    }
                    val total = record.partCount
                    db.fileDao().updateStatusProgress(sourceFile.name, "uploading", currentCompleted, currentCompleted, total)
                    // 限制快照刷新频率，至少间隔 500 毫秒
                    val now = System.currentTimeMillis()
                    // A missing key counts as time 0, so the first update for a batch always saves
                    // a snapshot.
                    if (now - (pausedRecords[batchKey] ?: 0L) >= 500L) {
                        manager.saveSnapshot(batchKey)
                        pausedRecords[batchKey] = now
                    }
                }
            }
        }

        private suspend fun refreshStatus(manager: UploadManager, batchKey: String) {
            val schedulers = manager.activeSchedulers
            val paused = manager.pausedBatches
            val db = manager.database
            val batchRecord = db.batchDao().findBatch(batchKey)
            if (batchRecord != null) {
                val oldStatus = batchRecord.status
                val pendingCount = db.fileDao().countByStatus(batchKey, "pending")
                val uploadingCount = db.fileDao().countByStatus(batchKey, "uploading")
                val pausedCount = db.fileDao().countByStatus(batchKey, "paused")
                val completedCount = db.fileDao().countByStatus(batchKey, "completed")
                val failedCount = db.fileDao().countByStatus(batchKey, "failed")
                // Only these five statuses are counted, so a batch with files only in other
                // statuses counts as empty.
                val totalFiles = pendingCount + uploadingCount + pausedCount + completedCount + failedCount
                val canceledCount = if (totalFiles > 0) {
                    // Checks run in priority order. For example, 0 uploading, 0 paused, 3 pending
                    // and a paused flag of true give "paused", while the same counts without the
                    // flag give "pending".
                    when {
                        uploadingCount > 0 -> "uploading"
                        pausedCount > 0 -> "paused"
                        paused[batchKey] == true && pendingCount > 0 -> "paused"
                        pendingCount > 0 -> "pending"
                        failedCount > 0 -> "failed"
                        completedCount > 0 -> "completed"
                        else -> "canceled"
                    }
                } else { "canceled" }
                // The paused flag follows the derived status, so it is cleared as soon as the
                // batch resolves to anything else.
                if (canceledCount == "paused") {
                    paused[batchKey] = true
                } else {
                    paused.remove(batchKey)
                }
                // A canceled batch has its scheduler job cancelled and removed.
                if (canceledCount == "canceled") {
                    schedulers[batchKey]?.cancel(cause = null)
                    schedulers.remove(batchKey)
                }
                // The database write and the status event happen only when the status actually
                // changes.
                if (oldStatus != canceledCount) {
                    db.batchDao().setStatus(batchKey, canceledCount)
                    publishBatchStatus(manager, batchKey, canceledCount)
                }
            }
        }

        private suspend fun requeuePaused(manager: UploadManager, batchKey: String): Int {
            val db = manager.database
            // Int.MAX_VALUE removes the limit, so every paused file in the batch is returned.
            val files = db.fileDao().getFilesByStatuses(batchKey, listOf("paused"), Int.MAX_VALUE)
            var count = 0
            if (files.isEmpty()) {
                count = 0
            } else {
                for (file in files) {
                    // Removing the file from activeUploads means updateProgress will read its row
                    // from the database.
                    manager.activeUploads.remove(file.name)
                }
                val fileDao = db.fileDao()
                val now = System.currentTimeMillis()
                // 在事务中执行写操作
                SuspendingQueries.perform(fileDao.dispatcher, LogEventBlock(now, batchKey, 16), false, true)
                for (file in files) {
                    // Events are sent only after the transaction above has finished.
                    manager.emitTaskStatusChanged(file, "pending", null)
                }
                // One snapshot covers the whole batch after all the status changes.
                manager.saveSnapshot(batchKey)
                count = files.size
            }
            // Returns the number of files moved back to pending, or 0 when none were paused.
            return count
        }
    }
}
