package com.telrerio.uploaddownload.upload

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

// This file shows part of the UploadManager class: the scheduler that drives one upload batch,
// starting its pending files, waiting for them and deciding how the batch ends.
// Members used here but declared elsewhere in the class:
// fun emitLog(level: String, tag: String, message: String, fields: Map<String, Any?>)
// fun emitBatchProgress(batchId: String)
// fun startForegroundIfNeeded(notification: Any?)
// suspend fun finalizeBatch(batchId: String)
// fun emitBatchStatusChanged(batchId: String, status: String, extra: Any? = null)
// suspend fun uploadFile(batch: UploadBatchRoom, file: UploadFileRoom, apiConfig: UploadApiConfig, options: UploadOptions)
class UploadManager private constructor() {
    companion object

    internal lateinit var db: UploadDatabase
    private lateinit var managerScope: CoroutineScope

    private val batchJobs = ConcurrentHashMap<String, Job>()
    internal val activeUploads = ConcurrentHashMap<String, Job>()
    internal val pausedBatches = ConcurrentHashMap<String, Boolean>()

    @Volatile
    private var globalConcurrency: Int = 3

    private suspend fun runScheduler(batchId: String) {
        emitLog("debug", "runScheduler", "Starting scheduler", mapOf("batchId" to batchId))
        val batch = db.batchDao().getById(batchId) ?: run {
            emitLog("error", "runScheduler", "Batch not found", mapOf("batchId" to batchId))
            return
        }
        val options = UploadOptions.fromJson(batch.optionsJson)
        val apiConfig = UploadApiConfig.fromJson(batch.apiConfigJson)

        emitLog("debug", "runScheduler", "Batch loaded", mapOf(
            "batchId" to batchId,
            "status" to batch.status,
            "totalFiles" to batch.totalFiles
        ))

        // Read the row again so a pause or cancel recorded after the first read stops the
        // scheduler before the status becomes "uploading".
        val batchNow = db.batchDao().getById(batchId)
        if (batchNow == null || pausedBatches[batchId] == true || batchNow.status == "paused" || batchNow.status == "canceled") {
            emitLog("debug", "runScheduler", "Batch was paused or cancelled before activation", mapOf(
                "batchId" to batchId,
                "status" to batchNow?.status,
                "isPaused" to (pausedBatches[batchId] == true)
            ))
            batchJobs.remove(batchId)
            return
        }

        startForegroundIfNeeded(options.notification)
        db.batchDao().updateStatus(batchId, "uploading")
        emitBatchProgress(batchId)

        // A pause that arrives while the foreground start or status write runs is caught here; the
        // entry is removed by hand because the try below is not entered yet.
        if (pausedBatches[batchId] == true) {
            emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
            batchJobs.remove(batchId)
            return
        }

        // From here on the scheduler entry is dropped however the loop ends, including on failure.
        try {
            while (true) {
                // Pause is only noticed between rounds; a round already launched is awaited to the
                // end first.
                if (pausedBatches[batchId] == true) {
                    emitLog("debug", "runScheduler", "Batch is paused, stopping scheduler", mapOf("batchId" to batchId))
                    return
                }
                // Read every round, so a change to the limit applies from the next round on.
                val batchSize = UploadLimiter.globalConcurrency

                emitLog("debug", "runScheduler", "Scheduling batch", mapOf("batchId" to batchId, "batchSize" to batchSize))
                // Each round takes at most batchSize pending files and waits for all of them, so
                // one slow file holds back the next round.
                val pending = db.fileDao().getByBatchAndStatuses(batchId, listOf("pending"), batchSize)

                emitLog("debug", "runScheduler", "Got pending files", mapOf(
                    "batchId" to batchId,
                    "pendingFilesCount" to pending.size,
                    "fileNames" to pending.map { it.fileName }
                ))

                if (pending.isEmpty()) break

                val jobs = pending.mapNotNull { file ->
                    emitLog("debug", "runScheduler", "Launching upload job for file", mapOf(
                        "taskId" to file.taskId,
                        "fileName" to file.fileName,
                        "batchId" to batchId
                    ))
                    val job = managerScope.async {
                        // Failures are caught per file so one bad upload does not make awaitAll
                        // throw and end the round for the others.
                        try {
                            emitLog("debug", "runScheduler", "Upload job started", mapOf(
                                "taskId" to file.taskId,
                                "fileName" to file.fileName
                            ))
                            UploadLimiter.withUploadSlot {
                                uploadFile(batch, file, apiConfig, options)
                            }
                        } catch (e: Exception) {
                            emitLog("error", "runScheduler", "Upload job failed", mapOf(
                                "taskId" to file.taskId,
                                "error" to e.message,
                                "exceptionClass" to e.javaClass.simpleName
                            ))
                        } finally {
                            activeUploads.remove(file.taskId)
                        }
                    }
                    // If this taskId already has a tracked job, the new one is cancelled and left
                    // out of the awaited list, so one file never runs two uploads at once.
                    if (activeUploads.putIfAbsent(file.taskId, job) != null) {
                        emitLog("warn", "runScheduler", "Job already exists, cancelling new job", mapOf("taskId" to file.taskId))
                        job.cancel()
                        null
                    } else {
                        job
                    }
                }
                jobs.awaitAll()

                emitLog("debug", "runScheduler", "Batch completed", mapOf(
                    "batchId" to batchId,
                    "processedFiles" to pending.size
                ))

                delay(100)
            }

            val uploadingFiles = db.fileDao().getByBatchAndStatuses(batchId, listOf("uploading"), 1)
            emitLog("debug", "runScheduler", "No pending files", mapOf(
                "batchId" to batchId,
                "uploadingFilesCount" to uploadingFiles.size
            ))

            // A file still uploading means the batch is not done, so it is neither finalized nor
            // paused here.
            if (uploadingFiles.isNotEmpty()) {
                return
            }

            // With nothing uploading, a leftover paused file marks the whole batch paused; for
            // example, 8 files done and 2 paused gives a paused batch, not a finalized one.
            val pausedFiles = db.fileDao().getByBatchAndStatuses(batchId, listOf("paused"), 1)
            if (pausedFiles.isEmpty()) {
                finalizeBatch(batchId)
            } else {
                pausedBatches[batchId] = true
                db.batchDao().updateStatus(batchId, "paused")
                emitBatchStatusChanged(batchId, "paused")
            }
        } finally {
            batchJobs.remove(batchId)
        }
    }

}
