package com.telrerio.uploaddownload.download

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * System download manager wrapper.
 *
 * Responsibilities:
 * - Build download requests with custom naming via setDestinationInExternalPublicDir
 * - Enqueue requests to the system DownloadManager
 * - Register DownloadProgressObserver for batch progress polling
 * - Register SystemDownloadReceiver for completion broadcasts
 * - Provide configurable retry with URL re-fetching
 *
 * Architecture: System DownloadManager for actual download → DownloadProgressObserver → UI.
 */
class SystemDownloadEngine(
    private val context: Context,
    private val onProgress: (fileTaskId: String, downloaded: Long, total: Long) -> Unit,
    private val onComplete: (fileTaskId: String, success: Boolean, localPath: String?, error: DownloadError?) -> Unit,
    private val fetchDownloadUrl: (suspend (downloadSign: String) -> String?)? = null,
    private val onEnqueue: ((fileTaskId: String, downloadId: Long) -> Unit)? = null
) {
    companion object {
        private const val TAG = "SystemDownloadEngine"
        /** Throttle progress emissions to at most once per 300ms per file to avoid UI flooding. */
        private const val PROGRESS_THROTTLE_MS = 300L
        /** Interval for polling system DownloadManager for progress updates (milliseconds). */
        private const val PROGRESS_POLL_INTERVAL_MS = 500L
    }

    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val handler = Handler(Looper.getMainLooper())
    private val engineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var isRunning = false
    private var isReceiverRegistered = false

    /** Maximum retry count for failed downloads before giving up. */
    private var maxRetries: Int = 3
    /** Base delay for retry backoff (milliseconds). Actual delay = retryDelayMs * attemptCount. */
    private var retryDelayMs: Long = 1000L
    /** Retry count per file — ConcurrentHashMap for multi-thread visibility. */
    private val retryCount = ConcurrentHashMap<String, Int>()
    /** Pending retry per file (job and its info), so cancel or pause can stop it during backoff. */
    private val retryJobs = ConcurrentHashMap<String, Pair<Job, SystemDownloadInfo>>()

    /** Wi-Fi only mode: restrict downloads to Wi-Fi */
    private var wifiOnly: Boolean = false

    /** Map: downloadId → fileTaskId — ConcurrentHashMap for multi-thread visibility. */
    private val downloadIdToTaskId = ConcurrentHashMap<Long, String>()
    /** Map: fileTaskId → downloadId (inverse lookup) — ConcurrentHashMap for multi-thread visibility. */
    private val taskIdToDownloadId = ConcurrentHashMap<String, Long>()
    /** Map: fileTaskId → SystemDownloadInfo — ConcurrentHashMap for multi-thread visibility. */
    private val taskIdToInfo = ConcurrentHashMap<String, SystemDownloadInfo>()
    /** Track last progress emit time per file to throttle callbacks — ConcurrentHashMap because
     *  progress and complete callbacks can arrive on different threads. */
    private val lastProgressEmit = ConcurrentHashMap<String, Long>()

    /** Map: fileTaskId → SystemDownloadInfo for paused downloads (no system task, but metadata saved for resume) */
    private val pausedTasks = ConcurrentHashMap<String, SystemDownloadInfo>()

    /** Progress observer for polling system DownloadManager. */
    private val progressObserver = DownloadProgressObserver(
        context = context,
        downloadManager = downloadManager,
        handler = handler,
        pollIntervalMs = PROGRESS_POLL_INTERVAL_MS
    ) { downloadId, downloaded, total, status, reason ->
        handleProgressUpdate(downloadId, downloaded, total, status, reason)
    }

    /** Completion receiver for finished downloads. */
    private val completionReceiver = SystemDownloadReceiver { downloadId ->
        handleDownloadComplete(downloadId)
    }

    /** Current headers for re-enqueue during retry */
    private var currentHeaders: Map<String, String>? = null

    /**
     * Start the download engine.
     * Registers the DownloadProgressObserver and BroadcastReceiver.
     */
    fun start() {
        // A second start() does nothing until stop() is called.
        if (isRunning) return
        isRunning = true
        ensureReceiverRegistered()
        progressObserver.start()
        Log.d(TAG, "SystemDownloadEngine started")
    }

    /**
     * Configure retry behavior.
     *
     * @param maxRetries Maximum number of retry attempts per file
     * @param retryDelayMs Base delay for retry backoff in milliseconds
     * @param headers Headers to use for re-enqueue during retry
     */
    fun setRetryConfig(
        maxRetries: Int,
        retryDelayMs: Long,
        headers: Map<String, String>? = null
    ) {
        this.maxRetries = maxRetries
        this.retryDelayMs = retryDelayMs
        // Passing null clears any headers stored earlier, so retries then send none.
        this.currentHeaders = headers
        Log.d(TAG, "Retry config: maxRetries=$maxRetries, retryDelayMs=$retryDelayMs")
    }

    /** Restrict new downloads to Wi-Fi when enabled. */
    fun setWifiOnly(enabled: Boolean) {
        wifiOnly = enabled
    }

    /**
     * Stop the download engine.
     * Unregisters the receiver and stops progress observation.
     * Does NOT cancel active downloads — they continue in the system DownloadManager.
     */
    fun stop() {
        // The maps are kept, so tasks stay tracked across stop() and start().
        if (!isRunning) return
        isRunning = false

        progressObserver.stop()
        unregisterReceiver()

        Log.d(TAG, "SystemDownloadEngine stopped")
    }

    /**
     * Enqueue a single file for download.
     *
     * Uses DownloadManager.Request.setDestinationInExternalPublicDir with the subfolder
     * to preserve hierarchical naming (e.g., "IMG/photo.jpg").
     *
     * @param fileTaskId The file's unique task ID
     * @param downloadSign The file's downloadSign (used for retry URL fetching)
     * @param url The download URL (direct file URL from FileDownloadEntity.downloadUrl)
     * @param localPath Relative download path (e.g., "IMG/photo.jpg")
     * @param headers Optional custom headers
     * @param title Notification title (defaults to file name)
     * @param description Notification description
     * @return The system DownloadManager download ID
     */
    fun enqueueFile(
        fileTaskId: String,
        downloadSign: String,
        url: String,
        localPath: String,
        headers: Map<String, String>? = null,
        title: String? = null,
        description: String? = null
    ): Long {
        // Clears any paused state first, so a resumed or retried task is treated as active again.
        pausedTasks.remove(fileTaskId)
        // Registering here means completions arrive even if start() was never called, or after
        // stop().
        ensureReceiverRegistered()

        val request = buildDownloadRequest(url, localPath, headers, title, description)
        val downloadId = downloadManager.enqueue(request)

        // Track the download
        downloadIdToTaskId[downloadId] = fileTaskId
        taskIdToDownloadId[fileTaskId] = downloadId
        taskIdToInfo[fileTaskId] = SystemDownloadInfo(
            downloadId = downloadId,
            fileTaskId = fileTaskId,
            downloadSign = downloadSign,
            url = url,
            localPath = localPath
        )

        // Register for progress observation
        progressObserver.addDownload(downloadId)

        // Notify that downloadId has been assigned
        onEnqueue?.invoke(fileTaskId, downloadId)

        Log.d(TAG, "Enqueued file $fileTaskId (downloadSign=$downloadSign) -> downloadId=$downloadId")
        return downloadId
    }

    /**
     * Enqueue a batch of files for download.
     *
     * @param files List of FileDownloadEntity to download
     * @param headers Optional headers to apply to all downloads
     * @param notificationTitle Title for system download notifications (unused)
     * @param notificationContentTemplate Content template; "{fileName}" and "{name}" are replaced by the file name
     * @return Map of fileTaskId → downloadId
     */
    fun enqueueBatch(
        files: List<FileDownloadEntity>,
        headers: Map<String, String>? = null,
        notificationTitle: String? = null,
        notificationContentTemplate: String? = null
    ): Map<String, Long> {
        ensureReceiverRegistered()

        // Store headers for potential retry re-enqueue
        currentHeaders = headers

        val downloadIds = mutableMapOf<String, Long>()
        for (file in files) {
            // The description is built before the skip checks, so it is also computed for files
            // that are then skipped.
            val description = notificationContentTemplate?.let { template ->
                template.replace("{fileName}", file.fileName)
                    .replace("{name}", file.fileName)
            }
            // Skip files with null downloadUrl or downloadSign — cannot download without actual URL
            val downloadSign = file.downloadSign ?: continue
            val url = file.downloadUrl ?: continue
            val downloadId = enqueueFile(
                fileTaskId = file.fileTaskId,
                downloadSign = downloadSign,
                url = url,
                localPath = file.localPath,
                headers = headers,
                title = file.fileName,
                description = description
            )
            downloadIds[file.fileTaskId] = downloadId
        }

        Log.d(TAG, "Batch enqueued ${downloadIds.size} files")
        return downloadIds
    }

    /**
     * Cancel a single download by file task ID.
     */
    fun cancelDownload(fileTaskId: String): Boolean {
        // Paused tasks have no downloadId, so this returns false for them and leaves their paused
        // metadata in place.
        val downloadId = taskIdToDownloadId[fileTaskId]
        if (downloadId != null) {
            cancelDownloadById(downloadId, fileTaskId)
            return true
        }
        val pendingRetry = retryJobs.remove(fileTaskId)
        if (pendingRetry != null) {
            pendingRetry.first.cancel()
            retryCount.remove(fileTaskId)
            return true
        }
        return false
    }

    /**
     * Cancel by raw system downloadId.
     */
    fun cancelDownloadById(downloadId: Long, fileTaskId: String? = null) {
        // An explicit fileTaskId wins. Without one, the task can only be found while this
        // downloadId is still tracked.
        val taskId = fileTaskId ?: downloadIdToTaskId[downloadId]

        downloadManager.remove(downloadId)
        progressObserver.removeDownload(downloadId)
        downloadIdToTaskId.remove(downloadId)

        if (taskId != null) {
            taskIdToDownloadId.remove(taskId)
            taskIdToInfo.remove(taskId)
            lastProgressEmit.remove(taskId)
            pausedTasks.remove(taskId)
            retryCount.remove(taskId)
        }

        Log.d(TAG, "Cancelled download (downloadId=$downloadId, fileTaskId=$taskId)")
    }

    /**
     * Cancel all downloads for a batch of file task IDs.
     */
    fun cancelBatch(fileTaskIds: List<String>) {
        for (taskId in fileTaskIds) {
            cancelDownload(taskId)
        }
    }

    /**
     * Get all active file task IDs.
     */
    fun getActiveFileTaskIds(): List<String> {
        // Paused tasks are not included.
        return (taskIdToDownloadId.keys + retryJobs.keys).toList()
    }

    // ==================== Pause / Resume / State Management ====================

    /**
     * Pause a download by removing it from the system DownloadManager.
     * Saves metadata (downloadSign, url, localPath) so resume() can find the task after removal.
     * Does NOT invoke any callbacks.
     *
     * @param fileTaskId The file task ID to pause
     */
    fun pauseDownload(fileTaskId: String, skipProgressQuery: Boolean = false) {
        // A retry waiting in backoff is stopped and its metadata saved for resume.
        retryJobs.remove(fileTaskId)?.let { (job, info) ->
            pausedTasks[fileTaskId] = info
            job.cancel()
            retryCount.remove(fileTaskId)
            return
        }
        // Otherwise does nothing unless the task is both tracked and has a downloadId.
        val currentInfo = taskIdToInfo[fileTaskId] ?: return
        val downloadId = taskIdToDownloadId[fileTaskId] ?: return

        // Query current progress from system DownloadManager using DownloadProgressObserver
        var bytesDownloaded = currentInfo.downloadedBytes
        var totalBytes = currentInfo.totalBytes
        if (!skipProgressQuery) {
            val progress = progressObserver.queryProgress(downloadId)
            // Falls back to the last polled values when the system query returns nothing.
            bytesDownloaded = progress?.downloadedBytes ?: currentInfo.downloadedBytes
            totalBytes = progress?.totalBytes ?: currentInfo.totalBytes
        }

        // Save state for resume before removing
        val pausedInfo = currentInfo.copy(
            downloadedBytes = bytesDownloaded,
            totalBytes = totalBytes
        )
        // Saved before the system task is removed, so a completion or failure handled for this id
        // in the meantime finds the task paused and reports nothing.
        pausedTasks[fileTaskId] = pausedInfo

        // Remove from system DownloadManager
        downloadManager.remove(downloadId)
        progressObserver.removeDownload(downloadId)

        // Clean up tracking maps
        downloadIdToTaskId.remove(downloadId)
        taskIdToDownloadId.remove(fileTaskId)
        taskIdToInfo.remove(fileTaskId)
        retryCount.remove(fileTaskId)

        Log.d(TAG, "Paused download $fileTaskId (downloaded: ${bytesDownloaded}/${totalBytes})")
    }

    /**
     * Resume a paused download by re-enqueueing to the system DownloadManager.
     * Re-enqueues with same path and the given headers.
     *
     * @param fileTaskId The file task ID to resume
     * @param headers Headers to use for re-enqueue
     * @return The new system download ID, or null if no paused task found
     */
    fun resumeDownload(fileTaskId: String, headers: Map<String, String>? = null): Long? {
        // Removed before re-enqueueing, so a second resume for the same id returns null.
        val pausedInfo = pausedTasks.remove(fileTaskId) ?: return null

        val newDownloadId = enqueueFile(
            fileTaskId = fileTaskId,
            downloadSign = pausedInfo.downloadSign,
            url = pausedInfo.url,
            localPath = pausedInfo.localPath,
            headers = headers
        )
        Log.d(TAG, "Resumed download $fileTaskId -> new downloadId=$newDownloadId")
        return newDownloadId
    }

    /**
     * Check if a download is paused (exists in pausedTasks map).
     *
     * @param fileTaskId The file task ID to check
     * @return true if the download is currently paused
     */
    fun isPaused(fileTaskId: String): Boolean = pausedTasks.containsKey(fileTaskId)

    /**
     * Clear all paused task metadata.
     */
    fun clearPausedTasks() {
        pausedTasks.clear()
    }

    /**
     * Query the current progress of an active download.
     * Uses fileTaskId to look up downloadId, then queries system DownloadManager.
     *
     * @param fileTaskId The file task ID to query
     * @return SystemDownloadInfo with current progress, or null if not found
     */
    fun queryProgress(fileTaskId: String): SystemDownloadInfo? {
        val downloadId = taskIdToDownloadId[fileTaskId]
        // While a downloadId exists, this branch always returns, so paused metadata is consulted
        // only for tasks that are not active.
        if (downloadId != null) {
            val progress = progressObserver.queryProgress(downloadId)
            return if (progress != null) {
                val info = taskIdToInfo[fileTaskId]
                // Returns null when the task has a downloadId but no stored info.
                info?.copy(
                    totalBytes = progress.totalBytes,
                    downloadedBytes = progress.downloadedBytes,
                    status = progress.status,
                    reason = progress.reason
                )?.also { taskIdToInfo[fileTaskId] = it }
            } else {
                taskIdToInfo[fileTaskId]
            }
        }
        // 下载暂停，返回暂停时的进度状态
        return pausedTasks[fileTaskId]
    }

    /**
     * Query system DownloadManager for current status of a specific download.
     */
    fun queryDownload(downloadId: Long): DownloadQueryResult? {
        val query = DownloadManager.Query().setFilterById(downloadId)
        return try {
            // query can return null. The cursor is closed by use on every path.
            downloadManager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    val bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    DownloadQueryResult(
                        downloadId = downloadId,
                        status = status,
                        reason = reason,
                        downloadedBytes = bytesDownloaded,
                        totalBytes = totalBytes,
                        localUri = uri
                    )
                } else null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying download $downloadId: ${e.message}")
            null
        }
    }

    /**
     * Re-attach a recovered download to the engine for progress/completion monitoring.
     */
    fun attachDownload(info: SystemDownloadInfo) {
        ensureReceiverRegistered()

        downloadIdToTaskId[info.downloadId] = info.fileTaskId
        taskIdToDownloadId[info.fileTaskId] = info.downloadId
        taskIdToInfo[info.fileTaskId] = info

        progressObserver.addDownload(info.downloadId)
    }

    /**
     * Get all active download IDs.
     */
    fun getActiveDownloadIds(): Set<Long> = downloadIdToTaskId.keys.toSet()

    /**
     * Get count of active downloads.
     */
    fun getActiveCount(): Int = downloadIdToTaskId.size

    /**
     * Clean up all resources.
     * Cancels all active downloads and unregisters the receiver.
     */
    fun destroy() {
        stop()
        unregisterReceiver()
        // Cancelling the scope first stops retries still waiting in delay from re-enqueueing after
        // the maps are cleared.
        engineScope.cancel()

        // Cancel all active downloads
        for (downloadId in downloadIdToTaskId.keys) {
            try {
                downloadManager.remove(downloadId)
            } catch (e: Exception) {
                Log.w(TAG, "Error canceling download $downloadId: ${e.message}")
            }
        }
        downloadIdToTaskId.clear()
        taskIdToDownloadId.clear()
        taskIdToInfo.clear()
        lastProgressEmit.clear()
        pausedTasks.clear()
        retryCount.clear()
        retryJobs.clear()

        Log.d(TAG, "SystemDownloadEngine destroyed")
    }

    // ==================== Internal ====================

    /**
     * Build a DownloadManager.Request with custom file naming.
     *
     * Uses setDestinationInExternalPublicDir with the relative path to preserve
     * hierarchical folder structure (e.g., "IMG/photo.jpg").
     */
    private fun buildDownloadRequest(
        url: String,
        relativePath: String,
        headers: Map<String, String>?,
        title: String?,
        description: String?
    ): DownloadManager.Request {
        val request = DownloadManager.Request(Uri.parse(url))

        // Use the full relative path to preserve hierarchical structure
        // File(relativePath).name extracts just the filename for the notification title
        val fileName = File(relativePath).name
        Log.d(TAG, "buildDownloadRequest: relativePath=$relativePath, fileName=$fileName, title=$title")
        // relativePath may contain subfolders below the public Downloads directory.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            relativePath
        )

        // Set notification title
        request.setTitle(title ?: fileName)

        // Add custom headers
        if (headers != null) {
            for ((key, value) in headers) {
                request.addRequestHeader(key, value)
            }
        }

        // Network configuration
        val networkType = if (wifiOnly) {
            DownloadManager.Request.NETWORK_WIFI
        } else {
            DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
        }
        request.setAllowedNetworkTypes(networkType)
        // Wi-Fi-only mode also forbids roaming and metered networks.
        request.setAllowedOverRoaming(!wifiOnly)
        request.setAllowedOverMetered(!wifiOnly)

        // Show notification only once the download is complete
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)

        return request
    }

    /**
     * Handle download progress update from DownloadProgressObserver.
     * Emits progress to the engine callback, throttled per file.
     */
    private fun handleProgressUpdate(
        downloadId: Long,
        downloaded: Long,
        total: Long,
        status: Int,
        reason: Int
    ) {
        val fileTaskId = downloadIdToTaskId[downloadId] ?: return
        val info = taskIdToInfo[fileTaskId]
        if (info != null) {
            taskIdToInfo[fileTaskId] = info.copy(
                totalBytes = total,
                downloadedBytes = downloaded,
                status = status,
                reason = reason
            )
        }

        // Throttle progress callbacks
        val now = System.currentTimeMillis()
        val lastEmit = lastProgressEmit[fileTaskId] ?: 0L
        // The first update for a file always passes, because lastEmit defaults to 0. After that,
        // an update 250 ms after the last emit is dropped unless downloaded >= total. That check
        // lets the final update through and also passes every update while total is still unknown
        // (-1).
        if (now - lastEmit >= PROGRESS_THROTTLE_MS || downloaded >= total) {
            lastProgressEmit[fileTaskId] = now
            onProgress(fileTaskId, downloaded, total)
        }
    }

    /**
     * Handle download completion from SystemDownloadReceiver.
     * If failed, attempts retry with URL re-fetching (up to maxRetries).
     *
     * Distinguishes between:
     * - STATUS_SUCCESSFUL: download completed, file exists
     * - STATUS_FAILED with ERROR_FILE_ALREADY_EXISTS: file exists, treat as success
     * - STATUS_FAILED with other reasons: real failure, retry or report
     * - Query returns no results: treated as a failure
     */
    private fun handleDownloadComplete(downloadId: Long) {
        val fileTaskId = downloadIdToTaskId[downloadId] ?: return
        val info = taskIdToInfo[fileTaskId] ?: return

        // Query DownloadManager for completion status and reason
        val query = DownloadManager.Query().setFilterById(downloadId)
        var success = false
        var localPath: String? = info.localPath
        // Stays 0 if the query finds no row or throws. That case goes to handleDownloadFailed and
        // retries like any other failure, and it is reported as "Error code: 0".
        var failureReason = 0

        try {
            downloadManager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    failureReason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    // COLUMN_LOCAL_URI is a URI string, not the relative path, so on success
                    // onComplete receives the URI. The relative path is used only when the column
                    // is null.
                    localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) ?: info.localPath

                    success = (status == DownloadManager.STATUS_SUCCESSFUL)
                    Log.d(TAG, "Download complete: $fileTaskId, success=$success, status=$status, reason=$failureReason")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error querying download status: ${e.message}")
        }

        // Clean up tracking
        progressObserver.removeDownload(downloadId)
        downloadIdToTaskId.remove(downloadId)
        taskIdToDownloadId.remove(fileTaskId)
        taskIdToInfo.remove(fileTaskId)
        lastProgressEmit.remove(fileTaskId)

        // Skip retry/failure handling for paused tasks
        if (pausedTasks.containsKey(fileTaskId)) {
            Log.d(TAG, "Download completion ignored for paused task $fileTaskId")
            return
        }

        if (success) {
            // Download succeeded — reset retry count
            retryCount.remove(fileTaskId)
            onComplete(fileTaskId, true, localPath, null)
        } else {
            handleDownloadFailed(fileTaskId, info, failureReason)
        }
    }

    /**
     * Handle a failed download. Attempt retry if configured, otherwise report error.
     *
     * Failure reason codes from DownloadManager:
     * - ERROR_FILE_ALREADY_EXISTS (1009): file exists, treat as success
     * - All other reasons: retry with a re-fetched URL, or report as failure once retries are exhausted
     */
    private fun handleDownloadFailed(fileTaskId: String, info: SystemDownloadInfo, reason: Int) {
        // Skip failure handling for paused tasks
        if (pausedTasks.containsKey(fileTaskId)) {
            Log.d(TAG, "Download failure ignored for paused task $fileTaskId")
            return
        }

        // ERROR_FILE_ALREADY_EXISTS: file exists, treat as success
        if (reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
            Log.d(TAG, "File already exists for $fileTaskId, treating as completed")
            retryCount.remove(fileTaskId)
            onComplete(fileTaskId, true, info.localPath, null)
            return
        }

        // Real download failure: retry or report
        val currentRetry = retryCount.putIfAbsent(fileTaskId, 0) ?: 0
        val newRetry = currentRetry + 1
        retryCount[fileTaskId] = newRetry

        // Retries happen only when a URL fetcher was supplied. With the defaults maxRetries=3 and
        // retryDelayMs=1000, failures one to three wait 1000, 2000 and 3000 ms before
        // re-enqueueing, and the fourth failure is reported through onComplete. With maxRetries=0,
        // the first failure is reported at once.
        if (newRetry <= maxRetries && fetchDownloadUrl != null) {
            Log.d(TAG, "Retry $newRetry/$maxRetries for $fileTaskId")
            // Runs on an IO thread, so enqueueFile, onEnqueue and onComplete can be invoked off
            // the main thread from here. SupervisorJob keeps one failed retry from cancelling the
            // others.
            val retryJob = engineScope.launch(start = CoroutineStart.LAZY) {
                try {
                    // Linear backoff delay
                    delay(retryDelayMs * newRetry)
                    val newUrl = fetchDownloadUrl.invoke(info.downloadSign)
                    ensureActive()
                    if (newUrl != null) {
                        // Skipped when cancel or pause has already taken this retry
                        if (!retryJobs.remove(fileTaskId, coroutineContext[Job]!! to info)) return@launch
                        Log.d(TAG, "Got new URL for $fileTaskId, re-enqueueing")
                        // Remove partial file before re-enqueueing
                        try {
                            // A failed delete is only logged, and the re-enqueue still proceeds.
                            File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                info.localPath
                            ).delete()
                        } catch (e: Exception) {
                            Log.w(TAG, "Failed to delete partial file: ${e.message}")
                        }
                        enqueueFile(
                            fileTaskId = fileTaskId,
                            downloadSign = info.downloadSign,
                            url = newUrl,
                            localPath = info.localPath,
                            headers = currentHeaders
                        )
                    } else {
                        Log.w(TAG, "Failed to fetch new URL for $fileTaskId, retrying...")
                        // Recursively retry if URL fetch returns null
                        handleDownloadFailed(fileTaskId, info, reason)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Error during retry for $fileTaskId: ${e.message}")
                    // On retry exception, go through failure handling again
                    handleDownloadFailed(fileTaskId, info, reason)
                }
            }
            retryJobs[fileTaskId] = retryJob to info
            retryJob.start()
        } else {
            // Max retries exceeded or no fetchDownloadUrl provided
            Log.d(TAG, "Max retries exceeded for $fileTaskId")
            retryCount.remove(fileTaskId)
            retryJobs.remove(fileTaskId)
            onComplete(fileTaskId, false, null, DownloadError(
                code = "DOWNLOAD_FAILED",
                message = getErrorMessage(reason)
            ))
        }
    }

    /**
     * Register the BroadcastReceiver if not already registered.
     */
    private fun ensureReceiverRegistered() {
        if (isReceiverRegistered) return

        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33 the export flag can be passed. EXPORTED lets the completion broadcast from
        // the download provider's process reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                completionReceiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(completionReceiver, filter)
        }
        isReceiverRegistered = true
        Log.d(TAG, "Completion receiver registered")
    }

    /**
     * Unregister the BroadcastReceiver.
     */
    private fun unregisterReceiver() {
        if (isReceiverRegistered) {
            try {
                context.unregisterReceiver(completionReceiver)
                Log.d(TAG, "Completion receiver unregistered")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to unregister receiver: ${e.message}")
            }
            // Cleared even when unregistering throws, so the next ensureReceiverRegistered
            // registers again.
            isReceiverRegistered = false
        }
    }

    /**
     * Get human-readable error message for download failure reason.
     */
    private fun getErrorMessage(reason: Int): String {
        return when (reason) {
            DownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume download"
            DownloadManager.ERROR_DEVICE_NOT_FOUND -> "External storage not found"
            DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists"
            DownloadManager.ERROR_FILE_ERROR -> "File error"
            DownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error"
            DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient storage space"
            DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
            DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unhandled HTTP code"
            DownloadManager.ERROR_UNKNOWN -> "Unknown error"
            // The reason column also carries the PAUSED_* codes, so they are mapped here as well.
            DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "Waiting for WiFi"
            DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "Waiting for network"
            DownloadManager.PAUSED_WAITING_TO_RETRY -> "Waiting to retry"
            DownloadManager.PAUSED_UNKNOWN -> "Paused (unknown reason)"
            else -> "Error code: $reason"
        }
    }

    /**
     * Result of querying the system DownloadManager for a single download.
     */
    data class DownloadQueryResult(
        val downloadId: Long,
        val status: Int,
        val reason: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val localUri: String?
    )
}
