/*
 * Registers a new upload batch and returns its generated id. It logs the request, keeps read
 * access to any content URIs, and stores one batch row plus one pending row per file, all stamped
 * with the same time. It then marks the batch as not paused, prepares the foreground notification
 * hidden, and hands the batch to the scheduler.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import java.util.UUID

class BatchCreator(
    private val request: BatchRequest,
    private val repository: UploadRepository,
) {
    suspend operator fun invoke(): String {
        val database = repository.database
        val options = request.options
        val folderId = request.folderId
        val files = request.files
        // Each call makes a fresh random batch id, so running the same request twice gives two
        // separate batches.
        val batchId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        // Sums the file sizes, for example 100 and 250 bytes give 350; an empty file list gives 0.
        val totalBytes = files.sumOf { it.size }

        repository.emitLog(
            "info",
            "createBatch",
            "Creating upload batch",
            mapOf(
                "batchId" to batchId,
                "folderId" to folderId,
                "fileCount" to files.size,
                "totalBytes" to totalBytes
            )
        )

        files.forEach { file ->
            val uri = Uri.parse(file.uri)
            // The scheme is lowercased before the check, so "CONTENT" also matches; file URIs and
            // URIs with no scheme never request a persistable grant.
            if (uri.scheme?.lowercase() == "content") {
                try {
                    repository.context.contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    // Best effort; a failed grant is ignored
                }
            }
        }

        // The batch starts as pending with every progress counter at zero; config and options are
        // stored as JSON text.
        val batchRecord = TaskRecord(
            id = batchId,
            folderId = folderId,
            name = request.name,
            status = "pending",
            totalFiles = files.size,
            uploadedFiles = 0,
            failedFiles = 0,
            uploadedBytes = 0,
            totalBytes = totalBytes,
            configJson = JsonSerializer().toJson(request.config),
            optionsJson = JsonSerializer().toJson(options),
            createdAt = now,
            updatedAt = now
        )

        // The batch row is written before the file rows, which carry its id in batchId.
        database.batchDao().insert(batchRecord)

        val fileRecords = files.map { item ->
            SourceRequest(
                id = UUID.randomUUID().toString(),
                batchId = batchId,
                sourceKey = item.name,
                name = item.displayName ?: item.name,
                size = item.size,
                mimeType = item.mimeType,
                uri = item.uri,
                status = "pending",
                uploadedBytes = 0,
                uploadedParts = 0,
                totalParts = 0,
                uploadSessionId = null,
                remoteFileId = null,
                createdAt = now,
                updatedAt = now
            )
        }

        database.fileDao().insertAll(fileRecords)
        // The paused flag is set to false before scheduling, so the batch is recorded as running
        // when it is scheduled.
        repository.pausedBatches[batchId] = false
        repository.startForegroundNotification(options.notification, show = false)
        // Scheduling happens only after both inserts finish, so the batch and file rows are
        // already stored at that point.
        repository.scheduleBatch(batchId)
        return batchId
    }

}
