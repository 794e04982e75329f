/*
 * Decides whether an interrupted file download was stopped on purpose and which status to record.
 * A reason queued in manager.pending takes precedence; otherwise the status comes from the file
 * entry that deleteTaskFilesSync returns, the task record and the manager's paused tasks. Returns
 * false when nothing is recorded, true after logging.
 */
package unnamed

import java.util.concurrent.CancellationException

suspend fun interruptDownloadCoroutine(
    manager: DownloadManager2,
    fileTaskId: String,
    ignorePending: Boolean,
    taskId: String,
    exception: Throwable?,
    fileName: String
): Boolean {
    val database = manager.database
    // Removing the reason consumes it, so it applies once even when the function returns early.
    val reason: String? = manager.pending.remove(fileTaskId)

    if (ignorePending && reason == "pending") {
        return false
    }

    val taskFiles = database.fileDao.deleteTaskFilesSync(fileTaskId)
    val fileRecord = database.taskDao.queryRecord(taskId)
    val recordStatus = fileRecord?.status

    // A pause request is dropped when neither the file, its task nor the manager still reports a pause.
    if (reason == "paused" &&
        taskFiles != null && taskFiles.status != "paused" && recordStatus != "paused" && !manager.hasPausedTask(taskId)
    ) {
        return false
    }

    var status: String? = reason
    if (status == null) {
        // Example: no reason, a file entry with status "pending", a record that is not canceled,
        // no paused task and a CancellationException give "pending".
        status = when {
            taskFiles == null -> "canceled"
            recordStatus == null -> "canceled"
            manager.hasPausedTask(taskId) -> "paused"
            recordStatus == "canceled" || taskFiles.status == "canceled" -> "canceled"
            taskFiles.status == "paused" -> "paused"
            taskFiles.status == "pending" && exception is CancellationException -> "pending"
            else -> null
        }
    }

    if (status == null) {
        return false
    }

    // The file status is rewritten only when it differs from the chosen one.
    if (taskFiles != null && taskFiles.status != status) {
        database.fileDao.insertTaskStart(fileTaskId, status)
    }

    val name = taskFiles?.fileName ?: fileName
    manager.log(
        "debug", "downloadFile", "Download interrupted intentionally",
        mapOf(
            "taskId" to taskId,
            "fileTaskId" to fileTaskId,
            "fileName" to name,
            "status" to status,
            "reason" to reason,
            "exceptionClass" to exception?.javaClass?.simpleName,
            "message" to exception?.message
        )
    )

    // Without a file entry, only the log is written.
    if (taskFiles != null) {
        manager.updateStatus(taskId, fileTaskId, status, null)
    }

    return true
}
