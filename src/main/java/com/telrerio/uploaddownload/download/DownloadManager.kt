package com.telrerio.uploaddownload.download

import android.content.Context
import android.os.Bundle
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.DownloadTaskEntity
import com.telrerio.uploaddownload.download.db.FileDownloadEntity
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.Call
import org.json.JSONObject

class DownloadManager(
  private val context: Context,
  private val eventEmitter: (String, Bundle) -> Unit
) {
  companion object {
    private const val PROGRESS_THROTTLE_MS = 500L
    private const val SPEED_HISTORY_SIZE = 20
    private const val SPEED_IDLE_CUTOFF_BYTES = 1024L
    private const val SPEED_IDLE_DECAY_FACTOR = 0.8
    private const val SPEED_SMOOTHING_ALPHA = 0.4
    private const val SPEED_WINDOW_MS = 3000L
    private const val TAG = "DownloadManager"
  }

  internal val database = DownloadDatabase.getInstance(context)
  private val apiClientLogger = object : ApiClientLogger {
    override fun log(level: String, action: String, message: String, data: Map<String, Any?>?) {
      emitLog(level, action, message, data)
    }
  }
  private val apiClient = ApiClient(apiClientLogger)
  private val fileExporter = FileExporter(context)

  private val systemEngines = ConcurrentHashMap<String, SystemDownloadEngine>()
  /**
   * SupervisorJob keeps one failed download from cancelling the others.
   */
  internal val managerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  internal val activeJobs = ConcurrentHashMap<String, Job>()
  private val isPaused = ConcurrentHashMap<String, Boolean>()

  private val systemScheduleLock = Mutex()

  private val downloadedBytesHistory = ConcurrentHashMap<String, MutableList<Pair<Long, Long>>>()

  private val lastProgressEmitTime = ConcurrentHashMap<String, Long>()
  private val smoothedSpeeds = ConcurrentHashMap<String, Long>()
  private val lastForegroundNotificationUpdate = AtomicLong(0)

  private var isForegroundActive = false

  private val activeOkHttpCalls = ConcurrentHashMap<String, Call>()

  internal val taskEngineType = ConcurrentHashMap<String, DownloadEngine>()

  private val totalDownloadedBytes = ConcurrentHashMap<String, AtomicLong>()
  private val lastDownloadedBytesByFile = ConcurrentHashMap<String, Long>()

  suspend fun createTask(params: CreateDownloadParams): String = withContext(Dispatchers.IO) {
    // These checks throw before any task row is written.
    require(params.apiConfig.apiBase.isNotBlank()) { "API 基础地址 (apiBase) 不能为空" }
    require(params.apiConfig.files.isNotBlank()) { "获取要下载的文件列表的接口地址 (files) 不能为空" }
    require(params.apiConfig.fileDownloadUrl.isNotBlank()) { "获取文件下载地址的接口地址 (fileDownloadUrl) 不能为空" }

    val taskId = UUID.randomUUID().toString()
    val now = System.currentTimeMillis()

    database.downloadDao().insertTask(
      DownloadTaskEntity(
        taskId = taskId,
        customKeysJson = JSONObject(params.customKeys).toString(),
        namingField = params.namingField,
        namingStrategy = params.namingStrategy,
        namingPrefix = params.namingPrefix,
        apiConfigJson = params.apiConfig.toJson().toString(),
        status = DownloadStatus.FETCHING.value,
        fetchCursor = null,
        fetchHasMore = true,
        engineType = params.engine.value,
        createdAt = now,
        updatedAt = now
      )
    )

    // The whole file list is fetched, or the fetch pauses, before the task is scheduled and its id
    // is returned.
    fetchFileList(taskId, params.apiConfig)

    val engineLabel = when (params.engine) {
      DownloadEngine.SYSTEM_DM -> "[系统]"
      else -> "[OKHTTP]"
    }
    emitLog("success", "下载管理器", "$engineLabel 任务创建成功", mapOf("taskId" to taskId, "engine" to params.engine.value))

    ensureSchedulerRunning()
    schedule()
    taskId
  }

  private suspend fun fetchFileList(
    taskId: String,
    apiConfig: DownloadApiConfig,
    startCursor: String? = null,
    startHasMore: Boolean = true,
    startTotalFiles: Int = 0,
    startTotalBytes: Long = 0L
  ) {
    var cursor: String? = startCursor
    var hasMore = startHasMore
    var totalFiles = startTotalFiles
    var totalBytes = startTotalBytes

    // Stops on cancellation, pause or the last page. The start* parameters let a paused fetch
    // resume from the saved cursor and running totals.
    while (hasMore && coroutineContext.isActive && !isPaused(taskId)) {
      val response = apiClient.fetchFileList(apiConfig, cursor)

      // Rechecked after the network call so a page that arrives after a pause is dropped. The
      // cursor was not advanced, so resuming fetches that page again without double-counting
      // bytes.
      if (isPaused(taskId)) break

      val now = System.currentTimeMillis()
      val entities = response.results.map { file ->
        val existing = database.fileDao().getByFileId(taskId, file.fileId)
        // A known file keeps its own row, including any progress fields, and only the server
        // metadata is refreshed.
        if (existing != null) {
          existing.copy(
            fileName = file.fileName,
            filePath = file.filePath,
            fileSize = file.fileSize,
            downloadSign = file.downloadSign,
            updatedAt = now
          )
        } else {
          // The id joins task and file, e.g. task "t1" with file "42" gives "t1:42", so the same
          // file in two tasks gets two rows.
          FileDownloadEntity(
            id = "$taskId:${file.fileId}",
            taskId = taskId,
            fileId = file.fileId,
            fileName = file.fileName,
            filePath = file.filePath,
            fileSize = file.fileSize,
            downloadSign = file.downloadSign,
            createdAt = now,
            updatedAt = now
          )
        }
      }

      database.fileDao().insertAll(entities)

      // The server's estimate replaces the running count when present
      totalFiles = response.totalEstimated ?: totalFiles
        // Bytes are always summed from the fetched pages, even when the file count comes from the
        // server estimate.
        totalBytes += response.results.sumOf { it.fileSize }

      hasMore = response.hasMore
      cursor = response.nextCursor

      // Totals and cursor are saved after every page, so an interrupted fetch can continue from
      // the last finished page.
      database.downloadDao().updateTotalFiles(taskId, totalFiles, totalBytes)
      database.downloadDao().updateFetchState(taskId, cursor, hasMore)

      emitProgress(taskId)
    }

    // The fetch state is kept after a pause or cancellation so it can resume. It is cleared only
    // once the server reports no more pages.
    if (!hasMore) {
      database.downloadDao().clearFetchState(taskId)
    }
  }

}
