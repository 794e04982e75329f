package com.telrerio.uploaddownload.download

import com.telrerio.uploaddownload.download.db.DownloadDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class DownloadManager private constructor(
    private val database: DownloadDatabase
) {
    /**
     * With SupervisorJob, a failing emitProgress coroutine does not cancel the other coroutines in
     * this scope.
     */
    private val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val downloadedBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()

    // 用于进度事件节流：每个 taskId 最近一次发送进度广播的时间戳（ms）
    private val lastProgressEmitTime = java.util.concurrent.ConcurrentHashMap<String, Long>()

    // 任务维度的累计下载字节：taskId -> 累计字节数
    private val totalDownloadedBytes = java.util.concurrent.ConcurrentHashMap<
            String,
            java.util.concurrent.atomic.AtomicLong
            >()

    // 文件级增量：fileTaskId -> 上次已知的下载字节数
    private val lastDownloadedBytesByFile = java.util.concurrent.ConcurrentHashMap<String, Long>()

    suspend fun getAllTasks(): List<DownloadTask> {
        return database.downloadDao().getAll().map { it.toTask() }
    }

    suspend fun getTask(taskId: String): DownloadTask? {
        return database.downloadDao().getById(taskId)?.toTask()
    }

    suspend fun getFileTasks(params: GetFileTasksParams): GetFileTasksResult {
        val dao = database.fileDao()
        val entities = when {
            // An empty status filter is treated the same as no filter.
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
        
        val tasks = entities.map { it.toTask() }
        // For example, with offset 40, 20 rows returned and a total of 60, hasMore is false.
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
        lastDownloadedBytesByFile.compute(fileTaskId) { _, old ->
            delta = if (old == null) 0L else downloadedBytes - old
            downloadedBytes
        }

        // Repeated or smaller counts for a file, such as a restart from zero, never reduce the
        // total. They also skip the throttle check.
        if (delta <= 0L) return

        val al = totalDownloadedBytes.getOrPut(taskId) { java.util.concurrent.atomic.AtomicLong(0L) }
        al.addAndGet(delta)

        // 2. 节流：控制“进度事件发送频率”（按任务）
        val now = System.currentTimeMillis()
        // The stored time only changes once 500 ms have passed since the last emit. For example,
        // if the last emit was at 1000, a call at 1400 keeps 1000 and does not emit, while a call
        // at 1500 stores 1500 and emits.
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

            // The history list is a plain mutable list shared by callback threads, so every access
            // must hold its lock.
            synchronized(history) {
                history.add(Pair(now, al.get()))
                // Only the latest 20 samples are kept.
                if (history.size > 20) history.removeAt(0)
            }

            managerScope.launch {
                emitProgress(taskId)
            }
        }
    }
}
