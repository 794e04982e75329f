/*
 * Recomputes an upload task's completed and failed counts and transferred bytes from the file
 * table, stores them on the task row, then emits a progress event and a throttled notification
 * update. While the status is "uploading" it also keeps a per-task speed sample in
 * manager.fileStates. For any other status it drops that sample and the activeUploads2 entry and
 * reports speed 0. It returns without writing anything if the task row is missing.
 */
package unnamed

import com.telrerio.uploaddownload.upload.UploadOptions

/**
 * 上传进度推送：同时更新任务维表聚合状态和发送 ct-upload-download.* 进度事件。
 */
class UploadProgressEmitter(
    private val manager: UploadManager,
    private val taskId: String
) {
    suspend fun run() {
        val db = manager.database
        val task = db.batchDao.findTask(taskId) ?: return

        // 一次聚合查询获取已传输字节（无结果时为 0）
        val transferredResult = db.fileDao.sumTransferredBytes(taskId) ?: 0L

        val completedCount = db.fileDao.countByStatus(taskId, "completed")
        val failedCount = db.fileDao.countByStatus(taskId, "failed")
        // Persisted for every status, including non-uploading ones.
        db.batchDao.updateProgress(taskId, completedCount, failedCount, transferredResult, task.totalBytes)
        if (task.status == "uploading") {
            // 按已传输字节更新测速缓存
            manager.fileStates.compute(taskId) { _, prev ->
                val now = System.currentTimeMillis()
                // The first sample records only time and bytes; no speed is cached yet.
                if (prev == null) {
                    UploadManager.FileState(lastTimestamp = now, lastTransferred = transferredResult)
                } else {
                    // Resampled only after at least one second: 3,000,000 more bytes over 1.5 s
                    // gives 2,000,000 B/s, and a drop in bytes clamps to 0.
                    val elapsed = (now - prev.lastTimestamp) / 1000.0
                    if (elapsed >= 1.0) {
                        val speed = ((transferredResult - prev.lastTransferred) / elapsed).toLong().coerceAtLeast(0)
                        prev.copy(lastTransferred = transferredResult, lastTimestamp = now, cachedSpeed = speed)
                    } else {
                        // Under one second the old sample is kept, so frequent calls do not shrink
                        // the measuring window.
                        prev
                    }
                }
            }
            val speed = manager.computeSpeed(taskId)
            // A zero or negative total gives 0.0 instead of dividing; 250 of 1000 bytes gives
            // 0.25.
            val progress = if (task.totalBytes > 0) transferredResult.toDouble() / task.totalBytes else 0.0
            manager.eventSender.invoke(
                "ct-upload-download.uploadProgress",
                mapOf(
                    "type" to "UPLOAD_PROGRESS",
                    "taskId" to task.id, "folderId" to task.folderId, "taskName" to task.name,
                    "status" to task.status, "totalFiles" to task.totalFiles,
                    "completedFiles" to completedCount, "failedFiles" to failedCount,
                    "transferredBytes" to transferredResult, "totalBytes" to task.totalBytes,
                    "progress" to progress, "speedBytesPerSec" to speed,
                    "createdAt" to task.createdAt, "updatedAt" to task.updatedAt
                )
            )
            // Notification settings are parsed from the task's stored options on every call.
            val opts = UploadOptions.parse(task.options)
            manager.throttledNotificationUpdate(opts.notification, false)
        } else {
            // Clearing the sample means a later "uploading" call starts a new window with no
            // cached speed.
            manager.fileStates.remove(taskId)
            manager.activeUploads2.remove(taskId)
            manager.eventSender.invoke(
                "ct-upload-download.uploadProgress",
                mapOf(
                    "type" to "UPLOAD_PROGRESS",
                    "taskId" to task.id, "folderId" to task.folderId, "taskName" to task.name,
                    "status" to task.status, "totalFiles" to task.totalFiles,
                    "completedFiles" to completedCount, "failedFiles" to failedCount,
                    "transferredBytes" to transferredResult, "totalBytes" to task.totalBytes,
                    "progress" to (if (task.totalBytes > 0) transferredResult.toDouble() / task.totalBytes else 0.0),
                    "speedBytesPerSec" to 0L,
                    "createdAt" to task.createdAt, "updatedAt" to task.updatedAt
                )
            )
            val opts = UploadOptions.parse(task.options)
            manager.throttledNotificationUpdate(opts.notification, false)
        }
    }
}
