package com.telrerio.uploaddownload.upload

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UploadManager private constructor(
  private val context: Context,
  private val eventEmitter: (String, Map<String, Any?>) -> Unit
) {

  companion object {
    private const val TAG = "UploadManager"
  }

  // ===== Core dependencies =====

  internal val db = UploadDatabase.getInstance(context)

  private val notificationHelper = UploadNotificationHelper(context)

  /**
   * SupervisorJob stops one failing progress coroutine from cancelling its siblings or the scope.
   */
  private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  // taskId -> Job
  internal val activeUploads = ConcurrentHashMap<String, Job>()

  // ===== 进度与速度管理 =====
  // batchId -> list of (timestamp_ms, uploadedBytes)
  private val uploadBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()
  private val UPLOAD_SPEED_HISTORY_SIZE = 10
  private val UPLOAD_SPEED_WINDOW_MS = 5000L

  // 上传速度平滑（exponential moving average）
  private val UPLOAD_SPEED_SMOOTHING_ALPHA = 0.3  // 指数移动平均系数 (0-1)
  private val smoothedUploadSpeeds = ConcurrentHashMap<String, Long>()  // batchId -> 平滑后的速度

  // ===== 前台服务管理 =====

  private suspend fun stopForegroundIfIdle() {
    if (isIdle()) {
      UploadForegroundService.stop(context)
    }
  }

  private suspend fun isIdle(): Boolean {
    // Both in-memory jobs and stored active batches must be empty before the service is stopped.
    if (activeUploads.isNotEmpty()) return false
    val active = db.batchDao().getActive()
    return active.isEmpty()
  }

  // ===== 进度上报 =====

  private fun calculateUploadSpeed(batchId: String): Long {
    // The identity lambda only looks up the existing list and never creates one, so a batch with
    // no samples returns 0 without adding an entry.
    val history = uploadBytesHistory.compute(batchId) { _, list -> list } ?: return 0L
    // This is the same lock that updateUploadSpeedHistory holds while adding and trimming, so the
    // list cannot change while it is being read.
    synchronized(history) {
      if (history.size < 2) return 0L

      val now = System.currentTimeMillis()
      val windowStart = now - UPLOAD_SPEED_WINDOW_MS
      // 窗口内不足两个采样点时，退回到最近两个采样点
      val window = history.filter { it.first >= windowStart }.let { if (it.size < 2) history.takeLast(2) else it }

      val first = window.first()
      val last = window.last()

      val timeDelta = last.first - first.first
      val bytesDelta = last.second - first.second

      // Bytes per second. For example, 2,000,000 bytes over 4,000 ms gives 500,000. A zero or
      // backwards time or byte delta reports 0.
      val rawSpeed = if (timeDelta <= 0L || bytesDelta <= 0L) 0L else (bytesDelta * 1000L) / timeDelta

      return smoothUploadSpeed(batchId, rawSpeed)
    }
  }

  /**
   * 上传速度平滑（指数移动平均）
   */
  private fun smoothUploadSpeed(batchId: String, rawSpeed: Long): Long {
    // A zero speed drops the smoothed value, so the next positive sample starts fresh instead of
    // blending with a stale average.
    if (rawSpeed <= 0) {
      smoothedUploadSpeeds.remove(batchId)
      return 0L
    }

    val previousSmoothed = smoothedUploadSpeeds[batchId]
    // With alpha 0.3, a raw 1,000 and a previous 2,000 give 300 + 1,400 = 1,700.
    val smoothed = if (previousSmoothed == null) {
      rawSpeed
    } else {
      // 指数移动平均公式: new_smoothed = alpha * raw + (1-alpha) * old_smoothed
      (UPLOAD_SPEED_SMOOTHING_ALPHA * rawSpeed + (1.0 - UPLOAD_SPEED_SMOOTHING_ALPHA) * previousSmoothed).toLong()
    }

    smoothedUploadSpeeds[batchId] = smoothed
    return smoothed
  }

  private fun updateUploadSpeedHistory(batchId: String, uploadedBytes: Long) {
    uploadBytesHistory.compute(batchId) { _, value ->
      val list = value ?: mutableListOf()
      synchronized(list) {
        list.add(Pair(System.currentTimeMillis(), uploadedBytes))
        // Keeps at most 10 samples, dropping the oldest first, which bounds memory per batch.
        if (list.size > UPLOAD_SPEED_HISTORY_SIZE) {
          list.removeAt(0)
        }
      }
      list
    }
  }

  private suspend fun updateGlobalUploadNotification(notificationOptions: com.telrerio.uploaddownload.upload.UploadNotificationOptions?) {
    val active = db.batchDao().getActive()
      .filter { it.status == "pending" || it.status == "uploading" }
    if (active.isEmpty()) return

    val totalFiles = active.sumOf { it.totalFiles.toLong() }
    val completedFiles = active.sumOf { it.completedFiles.toLong() }
    // File-count percentage, unlike the byte-based percentage in emitBatchProgress. It is 0 when
    // no files are counted.
    val progress = if (totalFiles > 0L) (completedFiles * 100L) / totalFiles else 0L

    Log.d(TAG, "updateGlobalNotification: activeCount=${active.size}, completedFiles=$completedFiles, totalFiles=$totalFiles, progress=$progress%")

    notificationHelper.updateGlobalProgress(notificationOptions, active.size, completedFiles, totalFiles)
  }

  internal fun emitBatchProgress(batchId: String) {
    managerScope.launch {
      val batchRoom = db.batchDao().getById(batchId) ?: return@launch
      val uploadedBytes = db.fileDao().sumUploadedBytes(batchId) ?: 0L
      val completedFiles = db.fileDao().countByStatus(batchId, "completed")
      val failedFiles = db.fileDao().countByStatus(batchId, "failed")

      // Integer division truncates. For example, 512 of 2,048 bytes gives 25.
      val progress = if (batchRoom.totalBytes > 0) (uploadedBytes * 100 / batchRoom.totalBytes) else 0L
      Log.d(TAG, "emitBatchProgress: batchId=$batchId, uploadedBytes=$uploadedBytes, totalBytes=${batchRoom.totalBytes}, progress=$progress%")
      // Stored counters are refreshed from the file table before the event goes out, so both
      // report the same numbers.
      db.batchDao().updateStats(batchId, completedFiles, failedFiles, uploadedBytes, batchRoom.totalBytes)

      updateUploadSpeedHistory(batchId, uploadedBytes)
      val speed = calculateUploadSpeed(batchId)

      val payload = UploadBatchTask(
        batchId = batchRoom.batchId,
        folderId = batchRoom.folderId,
        taskName = batchRoom.taskName,
        status = batchRoom.status,
        totalFiles = batchRoom.totalFiles,
        completedFiles = completedFiles,
        failedFiles = failedFiles,
        uploadedBytes = uploadedBytes,
        totalBytes = batchRoom.totalBytes,
        uploadSpeed = speed,
        createdAt = batchRoom.createdAt,
        updatedAt = batchRoom.updatedAt
      )

      eventEmitter("ct-upload-download.uploadProgress", payload.toMap())

      val options = UploadOptions.fromJson(batchRoom.optionsJson)
      updateGlobalUploadNotification(options.notification)
    }
  }

  private fun emitFileStatus(fileRoom: UploadFileRoom, status: String, error: UploadError?) {
    val payload = UploadFileTask(
      taskId = fileRoom.taskId,
      batchId = fileRoom.batchId,
      fileName = fileRoom.fileName,
      remotePath = fileRoom.remotePath,
      fileSize = fileRoom.fileSize,
      status = status,
      uploadedBytes = fileRoom.uploadedBytes,
      serverOffset = fileRoom.serverOffset,
      retryCount = fileRoom.retryCount,
      error = error
    )

    eventEmitter("ct-upload-download.uploadFileTaskStatusChanged", payload.toMap())
  }

  private fun emitBatchStatusChanged(batchId: String, status: String, error: UploadError? = null) {
    val payload = mutableMapOf<String, Any?>(
      "type" to "UPLOAD_TASK_STATUS_CHANGED",
      "taskId" to batchId,
      "status" to status
    )
    if (error != null) {
      payload["error"] = error.toMap()
    }
    eventEmitter("ct-upload-download.uploadTaskStatusChanged", payload)
  }

  internal fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>? = null) {
    val payload = mapOf(
      "timestamp" to System.currentTimeMillis().toDouble(),
      "level" to level,
      "action" to action,
      "message" to message,
      "data" to data
    )
    eventEmitter("ct-upload-download.log", payload)
  }

  // ===== 工具方法 =====

  private fun offsetWithinTolerance(server: Long, client: Long): Boolean {
    // Inclusive tolerance of 50 MiB (52,428,800 bytes) in either direction.
    return kotlin.math.abs(server - client) <= 50L * 1024L * 1024L
  }

}
