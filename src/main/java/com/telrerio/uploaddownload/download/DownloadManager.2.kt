package com.telrerio.uploaddownload.download

import android.content.Context
import androidx.room.Room
import com.telrerio.uploaddownload.download.db.DownloadDatabase
import com.telrerio.uploaddownload.download.db.DownloadEntity
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DownloadManager internal constructor(
    private val context: Context,
    databaseName: String = "ctfile_download_db"
) {

    private val appContext = context.applicationContext

    private val database = Room.databaseBuilder(
        appContext, DownloadDatabase::class.java, databaseName
    ).fallbackToDestructiveMigration().build()

    /**
     * SupervisorJob keeps one failing download from cancelling the other jobs in this scope.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val isPaused = ConcurrentHashMap<String, Boolean>()

    companion object

    internal suspend fun resumeFetchTask(folder: DownloadEntity, engine: DownloadEngine) {
        // Without a readable API config nothing is resumed.
        val config = DownloadApiConfig.fromJson(folder.apiConfigJson) ?: return

        // The file list is already complete: only the saved fetch state has to be cleared
        if (!folder.fetchHasMore && folder.totalFiles != 0) {
            database.downloadDao().clearFetchState(folder.taskId)
        } else {
            fetchFileList(
                folder.taskId,
                config,
                folder.fetchCursor,
                folder.fetchHasMore,
                folder.totalFiles,
                folder.totalBytes
            )
        }

        // A pause during the file-list fetch stops here, before the task is marked downloading.
        if (isPaused(folder.taskId)) return

        database.downloadDao().updateStatus(folder.taskId, "downloading")
        emitStatusChanged(folder.taskId, "downloading")

        when (engine) {
            DownloadEngine.SYSTEM_DOWNLOAD -> startSystemDownloadScheduler(folder.taskId)
            else -> startDownloadScheduler(folder.taskId)
        }
    }

    internal suspend fun startDownloadScheduler(taskId: String) {
        val task = database.downloadDao().getById(taskId) ?: return
        val options = DownloadOptions.fromJson(task.optionsJson)
        // Clears any earlier pause flag so a task that was paused before can run again; without
        // this the loop below would exit at once.
        isPaused[taskId] = false
        val concurrency = DownloadLimiter.globalConcurrency
        // Starts from the stored status so a task already waiting for WiFi does not write or emit
        // the same status again.
        var waitingForWifi = task.status == "waiting_for_wifi"

        while (coroutineContext.isActive && !isPaused(taskId)) {
            if (options.wifiOnly && !isWifiConnected()) {
                if (!waitingForWifi) {
                    database.downloadDao().updateStatus(taskId, "waiting_for_wifi")
                    waitingForWifi = true
                    emitStatusChanged(taskId, "waiting_for_wifi")
                }
                emitLog("info", "wifiOnly", "Waiting for WiFi", mapOf("taskId" to taskId))
                delay(1000L)
                continue
            }

            if (waitingForWifi) {
                database.downloadDao().updateStatus(taskId, "downloading")
                waitingForWifi = false
                emitStatusChanged(taskId, "downloading")
            }

            val pendingFiles = database.fileDao().getPendingFiles(taskId, concurrency)
            if (pendingFiles.isEmpty()) {
                val stats = database.fileDao().getStats(taskId)
                // Nothing left to pick up or in progress: the task is finished
                if (stats.pendingFiles == 0 && stats.downloadingFiles == 0) {
                    stats.failedFiles
                    database.downloadDao().updateStatus(taskId, "completed")
                    emitStatusChanged(taskId, "completed")
                    stopForegroundIfIdle()
                    return
                }
                // Files are still downloading, so poll until they settle.
                delay(500L)
                continue
            }

            val downloadJobs = pendingFiles.map { file ->
                managerScope.async {
                    // The global slot limit also caps downloads across all tasks, not just this
                    // batch.
                    DownloadLimiter.withDownloadSlot {
                        downloadFile(taskId, file)
                    }
                }
            }
            // Each round waits for its whole batch, so a pause only takes effect between batches.
            downloadJobs.awaitAll()
            delay(100L)
        }
    }

}
