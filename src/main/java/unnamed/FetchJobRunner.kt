/*
 * Runs one file record's transfer inside a coroutine and, however it ends, drops the record's
 * entry from the manager's active job map.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class FetchJobRunner(
    private val variant: Int,
    private val transfer: TransferMethod,
    private val manager: DownloadManager2,
    private val record: FileRecord
) {
    suspend fun run(scope: CoroutineScope) {
        val jobs = manager.activeJobs
        val taskKey = record.id
        try {
            // A nonzero variant with a record still fetching resumes through fetchSegment.
            // Otherwise SYSTEM_DOWNLOAD starts the system transfer and every other method uses the
            // fallback.
            if (variant != 0 && record.status == "fetching") {
                manager.fetchSegment(record, transfer)
            } else {
                when (transfer) {
                    TransferMethod.SYSTEM_DOWNLOAD -> manager.startTransfer(taskKey)
                    else -> manager.startFallbackTransfer(taskKey)
                }
            }
        } finally {
            // Remove the entry only while it still belongs to this coroutine's job
            val job = scope.coroutineContext[Job]
            if (job != null) {
                jobs.remove(record.id, job)
            } else {
                jobs.remove(record.id)
            }
        }
    }
}
