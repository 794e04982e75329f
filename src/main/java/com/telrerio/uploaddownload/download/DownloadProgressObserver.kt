/*
 * Reports DownloadManager progress for a set of tracked download ids through the onProgress
 * callback. Two paths trigger a report: change notifications on the downloads content URI, and a
 * poll the handler reposts every pollIntervalMs. start() begins both, addDownload() chooses which
 * ids are reported, and stop() ends both and clears the set. getAllProgress() and queryProgress()
 * return snapshots directly and never invoke the callback. The concurrent id set is shared by the
 * public methods and the handler-thread callbacks.
 */
package com.telrerio.uploaddownload.download

import android.app.DownloadManager
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * 下载进度观察器
 *
 * 使用 ContentObserver + 轮询双机制监听下载进度
 * - ContentObserver: 下载内容变化时查询
 * - 轮询: 定时查询
 *
 * 提供客户端可直接调用的 API 来获取下载进度
 */
class DownloadProgressObserver(
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val handler: Handler,
    private val pollIntervalMs: Long = 500L,
    private val onProgress: (taskId: Long, downloadedBytes: Long, totalBytes: Long, status: Int, reason: Int) -> Unit
) {
    companion object {
        private const val TAG = "DownloadProgressObserver"

        // 下载 URI（DownloadManager 存放进度的位置）
        private val DOWNLOADS_URI: Uri = Uri.parse("content://downloads/my_downloads")
    }

    // 当前正在观察的下载任务
    private val trackedDownloads = ConcurrentHashMap.newKeySet<Long>()

    // ContentObserver
    private val contentObserver = object : ContentObserver(handler) {
        // The observer was built with the handler, so these notifications and the queries they
        // trigger run on the handler's thread.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            queryAllProgress()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            queryAllProgress()
        }
    }

    // 轮询任务
    private var isRunning = false
    /**
     * The runnable reposts itself after each query. With the default 500 ms, the first query runs
     * 500 ms after start(), and each later one runs 500 ms after the previous query finishes.
     */
    private val pollingRunnable = object : Runnable {
        override fun run() {
            // Rescheduling continues while the observer runs; a tick that finds the set empty
            // skips the query but keeps the polling chain alive for later additions.
            if (isRunning) {
                queryAllProgress()
                handler.postDelayed(this, pollIntervalMs)
            }
        }
    }

    /**
     * 启动进度观察
     * 同时启动 ContentObserver 和轮询机制
     */
    fun start() {
        // Without this guard, a second start() would post a second self-reposting poll chain,
        // doubling the callbacks.
        if (isRunning) return

        isRunning = true

        // 注册 ContentObserver（失败时仅记录日志）
        try {
            // Passing true also delivers changes to individual download rows beneath this URI. If
            // registration throws, the poll still runs.
            context.contentResolver.registerContentObserver(DOWNLOADS_URI, true, contentObserver)
            Log.d(TAG, "ContentObserver registered")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to register ContentObserver: ${e.message}")
        }

        // 启动轮询
        handler.postDelayed(pollingRunnable, pollIntervalMs)
        Log.d(TAG, "Progress observer started with ${pollIntervalMs}ms polling interval")
    }

    /**
     * 停止进度观察
     */
    fun stop() {
        isRunning = false
        // removeCallbacks drops a tick that is already posted, and the cleared flag stops a
        // running tick from reposting itself.
        handler.removeCallbacks(pollingRunnable)

        try {
            context.contentResolver.unregisterContentObserver(contentObserver)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to unregister ContentObserver: ${e.message}")
        }

        // Tracked ids do not survive stop(), so after a restart they must be added again before
        // any progress is reported.
        trackedDownloads.clear()
        Log.d(TAG, "Progress observer stopped")
    }

    /**
     * 添加要跟踪的下载任务
     */
    fun addDownload(downloadId: Long) {
        // Adding an id that is already in the set leaves the set unchanged.
        trackedDownloads.add(downloadId)
        Log.d(TAG, "Tracking download: $downloadId (total: ${trackedDownloads.size})")
    }

    /**
     * 移除跟踪的下载任务
     */
    fun removeDownload(downloadId: Long) {
        trackedDownloads.remove(downloadId)
        Log.d(TAG, "Stopped tracking download: $downloadId (remaining: ${trackedDownloads.size})")
    }

    /**
     * 检查是否正在跟踪某个下载
     */
    fun isTracking(downloadId: Long): Boolean {
        return trackedDownloads.contains(downloadId)
    }

    /**
     * 查询所有正在观察的下载任务进度
     */
    fun getAllProgress(): List<DownloadProgressData> {
        // With nothing tracked, this returns an empty list without querying DownloadManager.
        if (trackedDownloads.isEmpty()) return emptyList()

        val result = mutableListOf<DownloadProgressData>()
        // The ids are copied first, so add and remove calls made during the query do not change
        // this filter.
        val ids = trackedDownloads.toLongArray()

        val downloadIds = DownloadManager.Query().setFilterById(*ids)

        try {
            // A null cursor leaves the list empty, and use closes the cursor on every path.
            downloadManager.query(downloadIds)?.use { cursor ->
                val idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
                val statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val reasonColumn = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                val currentSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                // Each id gets an entry only if DownloadManager returns a row for it, so the list
                // can be shorter than the tracked set. If a read fails partway, the catch logs it
                // and the rows read so far are still returned.
                while (cursor.moveToNext()) {
                    result.add(
                        DownloadProgressData(
                            downloadId = cursor.getLong(idColumn),
                            downloadedBytes = cursor.getLong(currentSizeColumn),
                            totalBytes = cursor.getLong(totalSizeColumn),
                            status = cursor.getInt(statusColumn),
                            reason = cursor.getInt(reasonColumn)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying progress: ${e.message}")
        }

        return result
    }

    /**
     * 查询所有跟踪下载的进度并触发回调
     */
    private fun queryAllProgress() {
        // The empty check avoids a query when nothing is tracked. Polling continues regardless.
        if (trackedDownloads.isEmpty()) return

        val ids = trackedDownloads.toLongArray()
        val downloadIds = DownloadManager.Query().setFilterById(*ids)

        try {
            downloadManager.query(downloadIds)?.use { cursor ->
                val idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
                val statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val reasonColumn = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
                val currentSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                val totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

                while (cursor.moveToNext()) {
                    val downloadId = cursor.getLong(idColumn)
                    val status = cursor.getInt(statusColumn)
                    val reason = cursor.getInt(reasonColumn)
                    val currentBytes = cursor.getLong(currentSizeColumn)
                    val totalBytes = cursor.getLong(totalSizeColumn)

                    // onProgress is called once per returned row, on whichever thread called this
                    // method, which is the handler thread for both triggers.
                    onProgress(downloadId, currentBytes, totalBytes, status, reason)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying all progress: ${e.message}")
        }
    }

    /**
     * 查询单个下载的进度
     */
    fun queryProgress(downloadId: Long): DownloadProgressData? {
        // This query does not check trackedDownloads, so any id can be queried, tracked or not.
        val downloadIds = DownloadManager.Query().setFilterById(downloadId)

        try {
            // The return inside the use lambda exits queryProgress directly, and the cursor is
            // still closed.
            downloadManager.query(downloadIds)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return DownloadProgressData(
                        downloadId = downloadId,
                        downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                        totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying progress for $downloadId: ${e.message}")
        }

        // The result is null when there is no matching row, when the query returns null, or when
        // it throws.
        return null
    }
}
