/*
 * Manages uploads: it prepares readable upload sources, starts batch schedulers, and keeps a
 * foreground service and its progress notification up to date. For content uris, prepareSource
 * either copies the data into an app cache file or reads the uri in place, and it remembers each
 * cached copy by task id. Batches start through scheduleBatch. On API levels below
 * UPSIDE_DOWN_CAKE it hands off to startScheduler, which keeps at most one scheduler job per batch
 * id in activeSchedulers. The notification path is startForegroundNotification, then
 * throttledNotificationUpdate, then updateGlobalNotification, which builds the notification from
 * batch byte totals read from the database.
 */
package unnamed

import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import android.util.Log
import androidx.core.app.NotificationCompat
import com.telrerio.uploaddownload.upload.UploadDatabase
import com.telrerio.uploaddownload.upload.UploadForegroundService
import com.telrerio.uploaddownload.upload.UploadNotificationOptions
import com.telrerio.uploaddownload.upload.UploadOptions
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The maps and the scope are passed in by the caller, so activeUploads and finishedIds can be
 * shared with other code.
 */
internal class UploadManager(
    private val context: Context,
    private val database: UploadDatabase,
    private val eventSender: EventSender,
    private val dispatcher: RetryConfig,
    private val scope: CoroutineScope,
    private val concurrencyLimit: Int,
    private val retryDelayMillis: Long,
    private val backoffFactor: Double,
    private val activeUploads: ConcurrentHashMap<String, ActiveUploadJob>,
    private val finishedIds: ConcurrentHashMap.KeySetView<String, Boolean>
) {
    private val jobStore = JobStore(database)

    /**
     * Holds one scheduler Job per batch id. putIfAbsent in startScheduler keeps a second scheduler
     * for the same batch from being registered.
     */
    private val activeSchedulers = ConcurrentHashMap<String, Job>()
    /**
     * A batch mapped to true is refused by startScheduler.
     */
    private val pausedBatches = ConcurrentHashMap<String, Boolean>()

    // Local cache copies of content uris, keyed by task id
    private val cachedSourcePaths = ConcurrentHashMap<String, String>()

    /**
     * Volatile so that a limit written by updateMaxConcurrency is seen by coroutines on other
     * threads.
     */
    @Volatile
    private var maxConcurrency: Int = concurrencyLimit

    /**
     * Returns the path or uri to upload and its byte size. Copy failures are rethrown after the
     * partial file is deleted. Non-content uris fall through to the file-length check at the end.
     */
    fun prepareSource(request: SourceRequest, options: UploadOptions, forceCopy: Boolean): SourceResult {
        val sourceUri = request.uri
        val fileSize = request.fileSize
        val taskId = request.taskId
        val parsed = Uri.parse(sourceUri)
        if (parsed.scheme?.lowercase(Locale.ROOT) == ContentResolver.SCHEME_CONTENT) {
            try {
                // The failure is swallowed on purpose. The persistedUriPermissions check below
                // shows whether the grant actually took effect.
                context.contentResolver.takePersistableUriPermission(parsed, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
            }
            val persistable = context.contentResolver.persistedUriPermissions.any { it.uri == parsed && it.isReadPermission }
            emitLog(
                "debug",
                "prepareSource",
                "Content uri persistable permission",
                mapOf("taskId" to taskId, "uri" to sourceUri, "persistable" to persistable)
            )
            // Copy into the app cache unless the uri stays readable and the file is large
            if (forceCopy || !persistable || fileSize <= options.copyThresholdBytes) {
                // The in-memory cache is checked first. An entry whose file has disappeared is
                // dropped, and the copy is done again.
                val cachePathFromProgress = cachedSourcePaths[taskId]
                if (cachePathFromProgress != null) {
                    val cachedFile = File(cachePathFromProgress)
                    if (cachedFile.exists()) {
                        return SourceResult(cachePathFromProgress, cachedFile.length())
                    }
                    cachedSourcePaths.remove(taskId)
                }
                val uploadDir = File(context.cacheDir, "ct_upload_cache").apply { mkdirs() }
                // Separators in the name are replaced, so task "t1" with file name "a/b.txt" gives
                // "t1_a_b.txt" inside one flat directory.
                val cacheFile = File(uploadDir, "${taskId}_${request.fileName.replace(File.separatorChar, '_')}")
                // An earlier copy on disk is reused if it is non-empty and its length matches.
                // When fileSize is zero or negative, any non-empty copy is accepted.
                if (cacheFile.exists() && cacheFile.length() > 0L && (fileSize <= 0 || cacheFile.length() == fileSize)) {
                    cachedSourcePaths[taskId] = cacheFile.absolutePath
                    return SourceResult(cacheFile.absolutePath, cacheFile.length())
                }
                // The data is written to a ".part" file first, so a half-finished copy never has
                // the name that the reuse check above accepts.
                val tempFile = File(uploadDir, cacheFile.name + ".part")
                try {
                    val input = context.contentResolver.openInputStream(parsed) ?: error("Cannot open content uri: $parsed")
                    input.use {
                        tempFile.outputStream().use { output -> input.copyTo(output, DEFAULT_BUFFER_SIZE) }
                    }
                    if (!tempFile.renameTo(cacheFile)) {
                        // If the rename fails, the code falls back to copying the file and then
                        // deleting the temp file.
                        tempFile.copyTo(cacheFile, overwrite = true)
                        tempFile.delete()
                    }
                } catch (e: Exception) {
                    try {
                        tempFile.delete()
                    } catch (ignored: Throwable) {
                    }
                    throw e
                }
                cachedSourcePaths[taskId] = cacheFile.absolutePath
                return SourceResult(cacheFile.absolutePath, cacheFile.length())
            }
            // This is the streaming case: the uri is readable and larger than the threshold. The
            // size comes from the asset descriptor. A null, zero or failed length falls through to
            // the generic path below.
            val size = try {
                context.contentResolver.openAssetFileDescriptor(parsed, "r")?.use { it.length }
            } catch (e: Exception) {
                null
            }
            if (size != null && size > 0L) return SourceResult(sourceUri, size)
        }
        // For content uris that reach this point, the raw uri string is used as a path. That file
        // normally does not exist, so the caller's fileSize is returned.
        val path = if (parsed.scheme?.lowercase(Locale.ROOT) == ContentResolver.SCHEME_FILE) parsed.path else sourceUri
        val file = path?.let(::File)
        return SourceResult(sourceUri, if (file != null && file.exists()) file.length() else fileSize)
    }

    /**
     * Throws IllegalArgumentException for values below 1. It then calls scheduleBatch again for
     * every batch that has a scheduler entry. On UPSIDE_DOWN_CAKE and later, that launches nothing
     * for ids already in finishedIds.
     */
    suspend fun updateMaxConcurrency(maxConcurrency: Int) {
        require(maxConcurrency >= 1) { "maxConcurrency must be at least 1" }
        this.maxConcurrency = maxConcurrency
        UploadConcurrencyLimiter.updateLimit(maxConcurrency)
        for (batchId in activeSchedulers.keys) {
            scheduleBatch(batchId)
        }
    }

    fun startForegroundNotification(notificationOptions: UploadNotificationOptions, isRunning: Boolean) {
        // On UPSIDE_DOWN_CAKE and later, the service is started only when isRunning is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isRunning) return
        val builtNotification = dispatcher.buildForegroundNotification(notificationOptions)
        // The notification is stored before the start intent is sent, so it is already set when
        // the service receives the action.
        UploadForegroundService.pendingNotification = builtNotification
        context.startForegroundService(Intent(context, UploadForegroundService::class.java).setAction("com.telrerio.uploaddownload.upload.START"))

        scope.launch {
            // force is true, so the first update skips the one-second throttle.
            throttledNotificationUpdate(notificationOptions, true)
        }
    }

    fun scheduleBatch(batchId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // add returns true only when the id is newly inserted, so runBatch is launched once
            // for each id that is not yet in the set.
            if (finishedIds.add(batchId)) {
                scope.launch { runBatch(batchId) }
            }
        } else {
            startScheduler(batchId)
        }
    }

    fun startScheduler(batchId: String) {
        emitLog("debug", "startScheduler", "Attempting to start scheduler", mapOf(
            "batchId" to batchId,
            "alreadyHasJob" to activeSchedulers.containsKey(batchId),
            "isPaused" to (pausedBatches[batchId] == true)
        ))
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "startScheduler", "Scheduler not started - already running or paused", mapOf("batchId" to batchId))
            return
        }
        // The job is created lazily so that it runs only if it wins the putIfAbsent race below. A
        // losing job is cancelled before it starts.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            schedulerLoop(batchId)
        }
        val existing = activeSchedulers.putIfAbsent(batchId, job)
        if (existing != null) {
            job.cancel()
            // A finished scheduler is replaced by a fresh one
            if (existing.isCompleted) {
                // The two-argument remove succeeds only if the completed job is still the one
                // stored. This stops two callers from both rescheduling.
                if (activeSchedulers.remove(batchId, existing)) scheduleBatch(batchId)
            }
            return
        }
        job.start()
        emitLog("debug", "startScheduler", "Scheduler job started", mapOf("batchId" to batchId))
    }

    suspend fun stopServiceIfIdle() {
        // The STOP action is sent only when isIdle() returns true.
        if (isIdle()) {
            context.startService(Intent(context, UploadForegroundService::class.java).setAction("com.telrerio.uploaddownload.upload.STOP"))
        }
    }

    @Volatile
    private var lastUpdateTime = 0L
    private val lock = Any()

    suspend fun throttledNotificationUpdate(notificationOptions: UploadNotificationOptions, force: Boolean) {
        val now = System.currentTimeMillis()
        // The check and the write happen together under the lock, so two callers in the same
        // window cannot both refresh. For example, with the last refresh at 5000 ms, a call at
        // 5600 is skipped and a call at 6000 proceeds.
        val shouldUpdate = synchronized(lock) {
            if (force || (now - lastUpdateTime) >= 1000) {
                lastUpdateTime = now
                true
            } else {
                false
            }
        }

        if (shouldUpdate) {
            updateGlobalNotification(notificationOptions)
        }
    }

    suspend fun updateGlobalNotification(notificationOptions: UploadNotificationOptions) {
        val activeBatches = database.getBatchDao().getAllBatches().filter {
            it.status == "pending" || it.status == "uploading"
        }
        val activeCount = activeBatches.size
        // With no pending or uploading batches, the method returns and leaves whatever
        // notification is currently shown unchanged.
        if (activeCount <= 0) return

        val statuses = listOf("pending", "uploading")
        val totalBytes = database.getBatchDao().totalBytesForStatuses(statuses) ?: 0L
        val uploadedBytes = database.getBatchDao().uploadedBytesForStatuses(statuses) ?: 0L

        Log.d("UploadManager", "updateGlobalNotification: activeCount=$activeCount, uploadedBytes=$uploadedBytes, totalBytes=$totalBytes")

        val helper = dispatcher
        val context = helper.context as Context
        helper.ensureChannel(notificationOptions)
        val channelId = notificationOptions.channelId ?: "ctfile_upload_channel"

        // Each placeholder is replaced with plain string replacement, and {activeCount} can also
        // appear in the content template.
        val safeActiveCount = maxOf(0, activeCount)
        val titleText = (notificationOptions.titleTemplate ?: "\u6b63\u5728\u4e0a\u4f20 {activeCount} \u4e2a\u4efb\u52a1").replace("{activeCount}", safeActiveCount.toString())
        val uploadedSizeStr = Formatter.formatFileSize(context, uploadedBytes)
        val totalSizeStr = Formatter.formatFileSize(context, totalBytes)
        val contentTemplate = notificationOptions.contentTemplate ?: "\u5df2\u4e0a\u4f20 {uploadedSize} / {totalSize}"
        val formattedContent = contentTemplate.replace("{uploadedSize}", uploadedSizeStr).replace("{totalSize}", totalSizeStr).replace("{activeCount}", safeActiveCount.toString())
        // Progress in hundredths of a percent (0..10000)
        val basisPointProgress = if (totalBytes > 0) {
            ((uploadedBytes.coerceIn(0L, totalBytes) * 10000L) / totalBytes).toInt()
        } else {
            // For example, 2,500,000 of 10,000,000 bytes gives 2500. coerceIn caps the value at
            // 10000 when the uploaded count exceeds the total.
            0
        }

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentTitle(titleText)
        builder.setContentText(formattedContent)
        builder.setSmallIcon(android.R.drawable.stat_sys_upload)
        builder.setContentIntent(helper.createContentIntent())
        builder.setOnlyAlertOnce(true)
        builder.setOngoing(true)
        // A total of zero shows an indeterminate bar rather than a bar stuck at 0.
        val indeterminate = totalBytes <= 0
        builder.setProgress(10000, basisPointProgress, indeterminate)
        val notificationObj = builder.build()
        val manager = helper.notificationManager as NotificationManager
        // The id is fixed, so each call replaces the same notification instead of adding a new
        // one.
        manager.notify(3001, notificationObj)
    }
}
