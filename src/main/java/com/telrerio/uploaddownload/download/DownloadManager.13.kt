package com.telrerio.uploaddownload.download

import android.app.DownloadManager as SystemDownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class DownloadManager(private val context: Context) {

  private lateinit var eventEmitter: (String, Bundle) -> Unit
  private lateinit var database: DownloadDatabase

  private lateinit var managerScope: CoroutineScope
  private val isPaused = ConcurrentHashMap<String, Boolean>()
  private var isForegroundActive = false

  private val downloadedBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()
  private val smoothedSpeeds = ConcurrentHashMap<String, Long>()

  private suspend fun emitProgress(taskId: String) {
    // If the task row no longer exists, no progress event is sent and the notification is not
    // refreshed.
    val task = database.downloadDao().getById(taskId) ?: return
    val stats = database.fileDao().getStats(taskId)
    val progress =
      if (stats.totalBytes > 0) stats.downloadedBytes.toDouble() / stats.totalBytes else 0.0
    val speedBytesPerSec = calculateSpeed(taskId)
    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_PROGRESS")
        putString("taskId", taskId)
        putString("folderId", task.folderId)
        putString("status", task.status)
        putInt("totalFiles", stats.totalFiles)
        putInt("completedFiles", stats.completedFiles)
        putInt("failedFiles", stats.failedFiles)
        putLong("transferredBytes", stats.downloadedBytes)
        putLong("totalBytes", stats.totalBytes)
        putDouble("progress", progress)
        putLong("speedBytesPerSec", speedBytesPerSec)
        putLong("createdAt", task.createdAt)
        putLong("updatedAt", task.updatedAt)
      }
    eventEmitter("ct-upload-download.downloadProgress", bundle)

    updateForegroundNotification()
  }

  private fun calculateSpeed(taskId: String): Long {
    // compute() returns the existing list unchanged and never creates one, so a task with no
    // recorded samples gets null here.
    val history = downloadedBytesHistory.compute(taskId) { _, old -> old }
    if (history == null) return 0L

    // The list is locked because entries (timestamp in ms, downloaded bytes) may be appended from
    // other coroutines while it is filtered. The returns inside this block leave calculateSpeed
    // directly.
    return synchronized(history) {
      if (history.size < 2) return smoothSpeed(taskId, 0L)

      val now = System.currentTimeMillis()
      val windowMs = 3000L
      // Only samples from the last 3 s count, so a stalled download stops reporting its old rate.
      // Example: 1,500,000 bytes more over 1500 ms gives 1,000,000 B/s.
      val recent = history.filter { now - it.first <= windowMs }

      if (recent.size < 2) return smoothSpeed(taskId, 0L)

      val first = recent.first()
      val last = recent.last()
      val timeDiff = last.first - first.first
      val bytesDiff = last.second - first.second

      // A zero time gap or a byte count that did not grow gives no new sample, and the smoothed
      // speed then decays instead of jumping.
      val rawSpeed = if (timeDiff > 0 && bytesDiff > 0) (bytesDiff * 1000) / timeDiff else 0L
      smoothSpeed(taskId, rawSpeed)
    }
  }

  // Blends new samples with the previous speed; without a sample the speed decays until it drops out.
  private fun smoothSpeed(taskId: String, rawSpeed: Long): Long {
    if (rawSpeed <= 0) {
      val prev = smoothedSpeeds[taskId] ?: return 0L
      // Each call without a sample keeps 80% of the last speed. Example: 2000 goes to 1600, 1280,
      // 1024, then 819, which is below 1024, so the entry is dropped and 0 is returned.
      val decayed = (prev * 0.8).toLong()
      if (decayed < 1024) {
        smoothedSpeeds.remove(taskId)
        return 0L
      }
      smoothedSpeeds[taskId] = decayed
      return decayed
    }

    val prev = smoothedSpeeds[taskId]
    // The new sample is weighted 40% against the previous speed. Example: previous 100,000 and raw
    // 200,000 give 140,000. The first sample is taken as it is.
    val smoothed = if (prev != null) (prev * 0.6 + rawSpeed * 0.4).toLong() else rawSpeed
    smoothedSpeeds[taskId] = smoothed
    return smoothed
  }

  private fun emitStatusChanged(taskId: String, status: String, error: DownloadError? = null) {
    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_TASK_STATUS_CHANGED")
        putString("taskId", taskId)
        putString("status", status)
        error?.let {
          putBundle(
            "error",
            Bundle().apply {
              putString("code", it.code)
              putString("message", it.message)
            },
          )
        }
      }
    eventEmitter("ct-upload-download.downloadTaskStatusChanged", bundle)

    // This method is not suspend, so the notification refresh is launched in managerScope and may
    // run after the event is emitted.
    managerScope.launch { updateForegroundNotification() }
  }

  private fun emitFileStatus(
    taskId: String,
    fileTask: FileDownloadEntity,
    status: String,
    error: DownloadError? = null,
  ) {
    val progress =
      if (fileTask.fileSize > 0) fileTask.downloadedBytes.toDouble() / fileTask.fileSize else 0.0
    val localPath = resolveLocalPath(fileTask.localPath)

    val bundle =
      Bundle().apply {
        putString("type", "DOWNLOAD_FILE_TASK_STATUS_CHANGED")
        putString("taskId", taskId)
        putString("fileTaskId", fileTask.fileTaskId)
        putString("fileName", fileTask.fileName)
        putString("filePath", fileTask.filePath)
        putString("localPath", localPath ?: "")
        putDouble("fileSize", fileTask.fileSize.toDouble())
        putString("status", status)
        putDouble("transferredBytes", fileTask.downloadedBytes.toDouble())
        putDouble("progress", progress)
        putInt("retryCount", fileTask.retryCount)
        error?.let {
          putBundle(
            "error",
            Bundle().apply {
              putString("code", it.code)
              putString("message", it.message)
            },
          )
        }
      }
    eventEmitter("ct-upload-download.downloadFileTaskStatusChanged", bundle)
  }

  private fun emitFileStatus(
    taskId: String,
    fileTaskId: String,
    status: String,
    error: DownloadError? = null,
  ) {
    // The row lookup is asynchronous, so this event can arrive after events emitted synchronously
    // later.
    managerScope.launch {
      val fileTask = database.fileDao().getById(fileTaskId)
      if (fileTask != null) {
        emitFileStatus(taskId, fileTask, status, error)
        return@launch
      }
      // With no row for fileTaskId, listeners still get the status, with empty names and zero
      // sizes.
      val bundle =
        Bundle().apply {
          putString("type", "DOWNLOAD_FILE_TASK_STATUS_CHANGED")
          putString("taskId", taskId)
          putString("fileTaskId", fileTaskId)
          putString("fileName", "")
          putString("filePath", "")
          putString("localPath", "")
          putDouble("fileSize", 0.0)
          putString("status", status)
          putDouble("transferredBytes", 0.0)
          putDouble("progress", 0.0)
          putInt("retryCount", 0)
          error?.let {
            putBundle(
              "error",
              Bundle().apply {
                putString("code", it.code)
                putString("message", it.message)
              },
            )
          }
        }
      eventEmitter("ct-upload-download.downloadFileTaskStatusChanged", bundle)
    }
  }

  private fun resolveLocalPath(localPath: String?): String? {
    if (localPath.isNullOrBlank()) return null
    if (localPath.startsWith("file://")) return Uri.parse(localPath).path
    if (localPath.startsWith("content://")) return localPath
    if (localPath.startsWith(File.separator)) return localPath
    return File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        localPath,
      )
      .absolutePath
  }

  /**
   * Reason codes cover both failures and pause reasons. Unlisted codes fall back to showing the
   * number.
   */
  private fun systemDownloadErrorMessage(reason: Int): String {
    return when (reason) {
      SystemDownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume download"
      SystemDownloadManager.ERROR_DEVICE_NOT_FOUND -> "External storage not found"
      SystemDownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists"
      SystemDownloadManager.ERROR_FILE_ERROR -> "File error"
      SystemDownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error"
      SystemDownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient storage space"
      SystemDownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects"
      SystemDownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unhandled HTTP code"
      SystemDownloadManager.ERROR_UNKNOWN -> "Unknown error"
      SystemDownloadManager.PAUSED_QUEUED_FOR_WIFI -> "Waiting for WiFi"
      SystemDownloadManager.PAUSED_UNKNOWN -> "Paused (unknown reason)"
      SystemDownloadManager.PAUSED_WAITING_FOR_NETWORK -> "Waiting for network"
      SystemDownloadManager.PAUSED_WAITING_TO_RETRY -> "Waiting to retry"
      else -> "Error code: $reason"
    }
  }

  private fun emitLog(level: String, action: String, message: String, data: Map<String, Any?>?) {
    val bundle =
      Bundle().apply {
        putDouble("timestamp", System.currentTimeMillis().toDouble())
        putString("level", level)
        putString("action", action)
        putString("message", message)
        data?.let {
          putBundle(
            "data",
            Bundle().apply {
              // Bundle stores only typed values, so types not listed are stored as their
              // toString() text.
              it.forEach { (k, v) ->
                when (v) {
                  is String -> putString(k, v)
                  is Int -> putInt(k, v)
                  is Long -> putLong(k, v)
                  is Double -> putDouble(k, v)
                  is Boolean -> putBoolean(k, v)
                  null -> putString(k, null)
                  else -> putString(k, v.toString())
                }
              }
            },
          )
        }
      }
    eventEmitter("ct-upload-download.log", bundle)
  }

  /**
   * A task with no entry counts as not paused.
   */
  private fun isPaused(taskId: String): Boolean = isPaused[taskId] == true

  private fun isWifiConnected(): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val nw = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(nw) ?: return false
    if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return false
    // This needs Wi-Fi transport plus either a validated network or the internet capability.
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
      caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
  }

  private fun startForegroundService() {
    // The flag keeps the service from being started again while this instance believes it is
    // active.
    if (isForegroundActive) return
    DownloadForegroundService.start(context)
    isForegroundActive = true
  }

}
