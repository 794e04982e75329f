/*
 * Records the outcome of one finished download. On success it marks the row completed, stores the
 * resolved path and counts the group completion. On failure it first tries a retry, and only if
 * none happens marks the row failed and counts the group failure. Either path emits a status
 * event, then the group is finalized or its queue processed.
 */
package unnamed

import com.telrerio.uploaddownload.download.DownloadOptions
import kotlinx.coroutines.withContext

internal class DownloadCompletionCall(
    private val coordinator: DownloadCoordinator,
    private val downloadId: String,
    private val succeeded: Boolean,
    private val filePath: String,
    private val groupId: String,
    private val error: DownloadError?,
    private val options: DownloadOptions
) {
    suspend operator fun invoke() {
        val database = coordinator.database

        coordinator.onTaskFinished(downloadId)

        if (succeeded) {
            coordinator.database.downloadDao().updateStatus(downloadId, "completed")

            val savedPath = coordinator.resolvePath(filePath, null)
            // A null or empty resolved path leaves the stored path unchanged.
            if (!savedPath.isNullOrEmpty()) {
                database.downloadDao().updatePath(downloadId, savedPath)
            }

            database.groupDao().incrementCompleted(groupId)
            coordinator.emitStatus(groupId, downloadId, "completed", null)
        } else {
            val retried = withContext(
                DownloadDispatchers.dispatcher,
                RetryDownloadBlock(coordinator, downloadId, false, groupId, null, null, null)
            )
            // A retry returns early, skipping the failed count, the status event and group
            // finalization.
            if (retried) {
                coordinator.processQueue(groupId)
                return
            }

            // With no error given, a generic code and message are recorded.
            val failure = error ?: DownloadError("DOWNLOAD_FAILED", "Unknown error")
            database.downloadDao().markFailed(downloadId, failure.code, failure.message, options.maxRetries())

            database.groupDao().incrementFailed(groupId)
            coordinator.emitStatus(groupId, downloadId, "failed", failure)
        }

        // While finalizeGroup returns false, the group's queue is processed again.
        if (!coordinator.finalizeGroup(groupId)) {
            coordinator.processQueue(groupId)
        }
    }
}
