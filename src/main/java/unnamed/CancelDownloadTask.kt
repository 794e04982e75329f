/*
 * Cancels one file of a download task. It deletes the file's task row, stops the file's job and,
 * for an unfinished system download, removes that download from the system service while holding
 * the manager's lock. It then logs a canceled event, clears the file's in-memory state and
 * progress, and counts what is left of the parent task. When that count is zero, it also cancels
 * the task job, marks the file record canceled and releases the task's engine and receiver. Every
 * outcome is returned as a map of cancelled ids and errors.
 */
package unnamed

import android.app.DownloadManager
import android.util.Log
import com.telrerio.uploaddownload.download.DownloadOptions
import kotlinx.coroutines.sync.withLock

class CancelDownloadTask(
    private val downloadService2: DownloadManager2,
    private val fileTaskId: String
) {
    suspend fun run(): Map<String, Any?> {
        val dao = downloadService2.database.getTaskDao()
        // The row is deleted before anything else is read. A null result stops the cancel at once
        // with a NOT_FOUND error, and no other state is touched.
        val downloadTargetTaskRecord = dao.deleteTaskFilesSync(fileTaskId)
        if (downloadTargetTaskRecord == null) {
            return mapOf(
                "cancelledTaskIds" to emptyList<String>(),
                "errors" to listOf(mapOf("taskId" to fileTaskId, "reason" to "NOT_FOUND"))
            )
        }
        val taskId = downloadTargetTaskRecord.taskId
        // Only a file that is preparing or downloading is flagged in taskStatus. A file with any
        // other status leaves that map unchanged.
        if (downloadTargetTaskRecord.status == "preparing" || downloadTargetTaskRecord.status == "downloading") {
            downloadService2.taskStatus[fileTaskId] = "canceled"
        }
        // The job is cancelled only if one was registered for this file.
        downloadService2.jobHandles.remove(fileTaskId)?.cancel()
        var transferMethod = downloadService2.transferMethods[taskId]
        // On a cache miss, the method is parsed from the stored file options and cached under the
        // task id. The next cancel for the same task then skips the database read.
        if (transferMethod == null) {
            val fileDownloadRecord = downloadService2.database.getFileDao().get(taskId)
            if (fileDownloadRecord != null) {
                transferMethod = DownloadOptions.parse(fileDownloadRecord.options).toTransferMethod()
                downloadService2.transferMethods[downloadTargetTaskRecord.taskId] = transferMethod
            }
        }
        // A completed system download is not removed from the system service. Only its event and
        // records are handled, in the else branch.
        if (transferMethod == TransferMethod.SYSTEM_DOWNLOAD && downloadTargetTaskRecord.status != "completed") {
            // A running system download has to be removed from the system service under the shared lock
            downloadService2.lock.withLock {
                val dao2 = downloadService2.database.getTaskDao()

                dao2.insertEvent(fileTaskId, "canceled")

                val downloadRecord = dao2.deleteTaskFilesSync(fileTaskId)
                val engine = downloadService2.systemEngines[downloadTargetTaskRecord.taskId]
                // The id from the row read inside the lock comes first. If that row is null, the
                // id falls back to the row read before locking.
                val longValue = downloadRecord?.systemDownloadId ?: downloadTargetTaskRecord.systemDownloadId
                if (engine != null) {
                    // The id held in the engine's active map takes priority over the stored system
                    // download id.
                    val l = engine.active[fileTaskId]
                    if (l != null) {
                        engine.cancelDownload(l, fileTaskId)
                        downloadService2.releaseDownload("__global_system_download_release__", downloadIds = setOf(l))
                        dao2.clearTaskRecords(fileTaskId, null)

                    } else if (longValue != null) {
                        engine.cancelDownload(longValue, fileTaskId)
                        downloadService2.releaseDownload("__global_system_download_release__", downloadIds = setOf(longValue))
                        dao2.clearTaskRecords(fileTaskId, null)
                    }
                } else if (longValue != null) {
                    val systemService = downloadService2.context.getSystemService("download") as DownloadManager
                    systemService.remove(longValue)
                    downloadService2.releaseDownload("__global_system_download_release__", downloadIds = setOf(longValue))
                    dao2.clearTaskRecords(fileTaskId, null)
                }
                downloadService2.taskStatus.remove(fileTaskId)
            }
        } else {
            // Records are cleared here only for a completed system download. Other transfer
            // methods get just the canceled event.
            val dao2 = downloadService2.database.getTaskDao()

            dao2.insertEvent(fileTaskId, "canceled")
            if (transferMethod == TransferMethod.SYSTEM_DOWNLOAD) {
                dao2.clearTaskRecords(fileTaskId, null)
            }
        }
        downloadService2.removeTaskState(fileTaskId)
        downloadService2.emitTaskStatus(taskId, fileTaskId, "canceled", null)
        downloadService2.progressTracker.reset(taskId)
        downloadService2.syncTaskProgress(taskId)
        val dao3 = downloadService2.database.getTaskDao()

        // Other files of the task are still left, so only this file is cancelled
        val remaining = dao3.queryTimestamp(taskId)
        // A non-zero count returns early with only this file reported. The task-wide cleanup below
        // is skipped.
        if (remaining != 0) {
            downloadService2.refreshTaskStatus(taskId)
            Log.d("DownloadManager", "File task cancelled: $fileTaskId")
            return mapOf(
                "cancelledTaskIds" to listOf(fileTaskId),
                "errors" to emptyList<Any>()
            )
        }
        val activeJobs = downloadService2.activeJobs
        val switchingJob = activeJobs[taskId]
        if (switchingJob != null) {
            switchingJob.cancel(null)
            // The two-argument remove drops the entry only while it still maps to the job that was
            // just cancelled.
            downloadService2.activeJobs.remove(taskId, switchingJob)
        }
        downloadService2.database.getFileDao().updateStatus(taskId, "canceled")
        return finish(taskId)
    }

    private fun finish(key: String): Map<String, Any?> {
        // Task-level teardown releases everything under the key, then destroys and forgets the
        // task's engine, then unregisters the receiver if nothing is active. The result still
        // names fileTaskId.
        downloadService2.releaseAll(key, "canceled", null)

        val engine = downloadService2.systemEngines[key]
        if (engine != null) {
            engine.destroy()
        }
        downloadService2.systemEngines.remove(key)

        downloadService2.unregisterReceiverIfIdle()
        Log.d("DownloadManager", "All files canceled for task $key")
        return mapOf(
            "cancelledTaskIds" to listOf(fileTaskId),
            "errors" to emptyList<Any>()
        )
    }
}
