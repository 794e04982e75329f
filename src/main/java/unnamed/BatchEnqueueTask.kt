/*
 * Filters a batch of download entries and hands the remaining ones to the download engine, all
 * while holding the manager's batchMutex. Each entry is first checked for an overwrite conflict; a
 * conflict records an error, reports failure and removes the entry. Otherwise a database update
 * marks the entry started, and an entry whose update changes no rows is removed and skipped. The
 * engine's result map decides which surviving entries stay registered with the manager.
 * statusHolder is set to true only when the engine accepted at least one entry.
 */
package unnamed

import android.util.Log
import com.telrerio.uploaddownload.download.DownloadApiConfig
import com.telrerio.uploaddownload.download.DownloadOptions

// Enqueues a batch of download entries while holding the manager's batch lock
class BatchEnqueueTask(
    private val manager: DownloadManager2, private val taskId: String,
    private val job: ActiveUploadJob?,
    private val entries: List<DownloadTaskRecord>,
    private val holder: ConfigHolder,
    private val apiConfig: DownloadApiConfig,
    private val options: DownloadOptions, private val record: FileRecord, private val statusHolder: BoolRef
    ) {
    /**
     * Every exit from the body, including early returns and exceptions, reaches the finally block,
     * so the mutex is released.
     */
    suspend fun run() {
        manager.batchMutex.lock()
        try {
            // If the task is already active, or the job is absent or inactive, every entry is
            // removed and nothing is enqueued.
            if (manager.isTaskActive(taskId) || job == null || !job.isActive()) {
                entries.forEach { manager.removeTask(it.id) }
                return
            }
            if (entries.isEmpty()) return
            val activeEntries = entries.filter { task ->
                val destinationPath = task.destinationPath
                // A conflict exists only under OVERWRITE when the destination exists and is in
                // use. Such an entry gets an error row, a failed status and removal.
                val hasConflict = options.getConflictPolicy() == ConflictPolicy.OVERWRITE &&
                    !destinationPath.isNullOrBlank() &&
                    manager.storage.exists(destinationPath) &&
                    manager.storage.isActive(destinationPath)
                if (hasConflict) {
                    manager.repository.dao().insertError(
                        task.id,
                        "FILE_CONFLICT",
                        "Unable to overwrite existing destination",
                        0
                    )
                    // This sync uses the batch's taskId, not the entry's id.
                    manager.repository.taskDao().syncTask(taskId)
                    manager.reportStatus(
                        taskId,
                        task.id,
                        "failed",
                        TaskError("FILE_CONFLICT", "Unable to overwrite existing destination")
                    )
                    manager.removeTask(task.id)
                    return@filter false
                }

                // A row count of zero means the entry's status changed before enqueue, as the log
                // below says, so the entry is dropped.
                val startedRows = DatabaseCalls.perform(
                    manager.repository.dao().database,
                    TaskStatement(System.currentTimeMillis(), task.id, 8),
                    false,
                    true
                )
                // perform returns an untyped value; a non-numeric result would throw here and go
                // straight to the finally block.
                if ((startedRows as Number).toInt() > 0) {
                    true
                } else {
                    manager.removeTask(task.id)
                    Log.d("DownloadManager", "Skip enqueue for ${task.id}; status changed before enqueue")
                    false
                }
            }
            if (activeEntries.isEmpty()) return
            Log.d("DownloadManager", "Enqueueing batch: ${activeEntries.size} files (active: ${holder.engine.activeDownloads.size})")
            val headers = apiConfig.getCommonHeaders()
            val notificationTitle = options.getNotificationConfig()?.getTitle() ?: record.name

            // The returned map is keyed by entry id, and only ids present in it count as enqueued.
            val batchResult = holder.engine.enqueueBatch(
                entries = activeEntries,
                headers = headers,
               groupName =  options.getNotificationConfig()?.getGroupName()
            )

            // Entries the engine did not accept are removed from the manager
            activeEntries
                .filterNot { batchResult.containsKey(it.id) }
                .forEach { manager.removeTask(it.id) }

            Log.d("DownloadManager", "=== enqueueBatch result size=${batchResult.size} for taskId=$taskId")
            // This count is only logged; nothing else in this method reads it.
            val globalActive = DatabaseCalls.perform(
                manager.repository.dao().database,
                IndexedQuery(11),
                true,
                false
            )
            Log.d("DownloadManager", "=== Status updated, new globalActive=$globalActive")
            // Reached only on the full path; the early returns leave statusHolder's previous value
            // in place.
            statusHolder.value = batchResult.isNotEmpty()
        } finally {
            manager.batchMutex.unlock(null)
        }
    }
}
