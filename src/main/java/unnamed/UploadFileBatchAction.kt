/*
 * Suspend helpers for an upload manager and for several UI and work APIs. The upload path covers
 * streaming one chunk of a file or content URI with a PUT request from an offset, listing a
 * batch's files page by page from the upload database, pausing or requeueing tasks, and scheduling
 * a batch with a fallback. pauseTask and requeueTasks share the manager's taskStates and taskJobs
 * maps with the database rows: they write the new state, cancel the affected jobs, then refresh
 * batch progress. The other helpers cover snackbars, secure-store reads, state and condition
 * flows, gesture detection, capture-request cancellation and worker startup.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import com.telrerio.uploaddownload.upload.UploadDatabase
import com.telrerio.uploaddownload.upload.UploadOptions
import expo.modules.securestore.SecureStoreOptions
import expo.modules.ui.SnackbarShowOptions
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Stores the value on the host, then runs the block with the host's session.
 */
internal suspend fun bindAndRun(
  host: SessionHost,
  block: suspend (Session) -> Unit,
  value: SessionValue
) {
  // The value is assigned before the block starts and is never reset, so it stays on the host
  // after the block returns or throws.
  host.activeValue = value
  block(host.session)
}

internal suspend fun readSecureItem(
  store: SecureStoreBackend,
  key: String,
  options: SecureStoreOptions
): Any? = SecureStoreBackend.getItem(store, key, options)

/**
 * Suspends until the observed flow completes or this scope is cancelled; each emitted value goes
 * through a collector bound to this scope and the sink.
 */
internal suspend fun CoroutineScope.collectStateChanges(state: ObservedState, sink: ValueSink) {
  val flow = StateFlows.observe(StateReader(state, 4))
  flow.collect(ValueCollector(sink, this, 10))
}

/**
 * The result is returned untyped; showSnackbar casts it to SnackbarOutcome.
 */
internal suspend fun showSnackbarRequest(
  controller: SnackbarController,
  options: SnackbarShowOptions,
  length: SnackbarLength
): Any? = controller.show(
  SnackbarRequest(options.message, options.actionLabel, options.withDismissAction, length)
)

/**
 * Shows a snackbar on the scope's context and reports how it was closed.
 */
internal suspend fun showSnackbar(
  scope: CoroutineScope,
  controller: SnackbarController,
  options: SnackbarShowOptions
): String {
  // Matching is exact and case-sensitive. For example, a null duration with actionLabel "Undo"
  // gives Indefinite, and "Long" or "medium" without a label gives Short.
  val length = when (options.duration) {
    "long" -> SnackbarLength.Long
    "short" -> SnackbarLength.Short
    "indefinite" -> SnackbarLength.Indefinite
    // Without an explicit duration, a snackbar with an action stays until dismissed
    else -> if (options.actionLabel != null) SnackbarLength.Indefinite else SnackbarLength.Short
  }
  // Showing runs in the scope's context. A CancellationException while showing is reported as
  // Dismissed instead of propagating.
  val outcome = try {
    withContext(scope.coroutineContext) {
      showSnackbarRequest(controller, options, length)
    } as SnackbarOutcome
  } catch (e: CancellationException) {
    SnackbarOutcome.Dismissed
  }
  // Ordinal 0 maps to "dismissed" and 1 to "actionPerformed"; any other ordinal throws.
  return when (outcome.ordinal) {
    0 -> "dismissed"
    1 -> "actionPerformed"
    else -> throw NoWhenBranchMatchedException()
  }
}

/**
 * The block receives the owner paired with this scope's context.
 */
internal suspend fun CoroutineScope.runWithOwner(
  block: suspend (OwnedScope) -> Unit,
  owner: ScopeOwner
) {
  block(OwnedScope(owner, this.coroutineContext))
}

/**
 * Fails every queued capture request while holding the session lock.
 */
internal suspend fun cancelPendingCaptures(session: CaptureSession) {
  val lock = session.lock
  // The lock is held for the whole drain, and the finally block releases it even if failing a
  // request throws.
  lock.acquire()
  try {
    while (!session.pendingRequests.isEmpty()) {
      // A null from poll is skipped, and the loop keeps going until the queue reports empty. Each
      // request taken fails with code 3 and the reset message.
      val request = session.pendingRequests.poll()
      if (request != null) {
        request.result.fail(CaptureException(3, "Capture request is cancelled due to a reset", null))
      }
    }
  } finally {
    lock.release(null)
  }
}

internal suspend fun CoroutineScope.runAfterJoin(job: Job, block: suspend (CoroutineScope) -> Unit) {
  // join returns once the job is finished, whether it completed or was cancelled; only after that
  // does the block run with this scope.
  job.join()
  block(this)
}

/**
 * Runs the task between its start and finish hooks; the finish hook also runs on failure.
 */
internal suspend fun runWithHooks(task: HookedTask, runner: TaskRunner) {
  // The finish hook runs exactly once on either path: before the rethrow on failure, or after the
  // try on success. A throwing onStart also triggers onFinish.
  try {
    task.onStart?.invoke()
    runner.run(task)
  } catch (error: Throwable) {
    task.onFinish?.invoke()
    throw error
  }
  task.onFinish?.invoke()
}

internal suspend fun detectGestures(node: GestureNode, pointerScope: PointerScope, state: GestureState) {
  // A fresh tracker is set up on each call, with pointer id -1 and active set to true, then passed
  // to detection along with callbacks for the same node and state.
  val tracker = GestureTracker()
  tracker.node = node
  tracker.state = state
  tracker.pointerId = -1
  // Both packed halves hold a NaN float
  tracker.position = 9205357640488583168L
  tracker.active = true
  GestureDetection.detect(pointerScope, tracker, GestureCallbacks(node, state))
}

/**
 * Returns false when the scope is busy, otherwise applies the elements and returns true.
 */
internal suspend fun applyElements(
  elements: Array<Element>,
  target: ElementTarget,
  scope: MutationScope
): Boolean {
  // There is no waiting: a busy scope makes the call return false without applying anything.
  if (scope.isBusy()) {
    return false
  }
  scope.mutate(MutationPriority.IMMEDIATE, ApplyElementsBlock(elements, target, scope))
  return true
}

/**
 * Uploads one chunk of the source with a PUT request starting at the chunk's offset.
 */
internal suspend fun uploadChunk(
  chunk: UploadChunk,
  env: UploadEnvironment,
  listener: ProgressListener
): Any? {
  // Example: fileSize 10,000, startOffset 8,000 and chunkLength 5,000 give remaining 2,000 and
  // sendLength 2,000. An offset of 12,000 gives remaining -2,000, so sendLength is clamped to 0
  // and an empty body is sent.
  val start = chunk.startOffset
  val remaining = chunk.fileSize - start
  // Never send more than what is left after the start offset
  var sendLength = chunk.chunkLength
  if (sendLength > remaining) {
    sendLength = remaining
  }
  if (sendLength < 0L) {
    sendLength = 0L
  }
  // The flag and the source reference are shared by the streaming body, the response callback and
  // the cancellation handler.
  val cancelled = AtomicBoolean(false)
  val sourceRef = AtomicReference<SourceStream?>(null)
  val body: HttpRequestBody
  if (sendLength > 0L) {
    // If the source cannot be opened, a failed ChunkResult with INPUT_STREAM_ERROR is returned and
    // no request is made.
    val source = openChunkSource(env.context as Context, chunk.sourceUri, start)
      ?: return ChunkResult(false, chunk.startOffset, "INPUT_STREAM_ERROR", false)
    sourceRef.set(source)
    body = StreamingChunkBody(chunk, sendLength, sourceRef, env, cancelled, listener)
  } else {
    body = EmptyChunkBody(chunk)
  }
  // The parameters are appended with "&", so uploadUrl must already carry a query string. Only
  // remotePath is URI-encoded. contentlength and Chunked-Length carry remaining, not sendLength:
  // with offset 0, fileSize 10,000 and chunkLength 4,000, the body has 4,000 bytes while the
  // headers say 10,000.
  val url = chunk.uploadUrl + "&hash=" + chunk.hash + "&path=" + Uri.encode(chunk.remotePath) +
    "&contentlength=" + remaining
  val builder = RequestBuilder()
  builder.url(url)
  builder.method("PUT", body)
  builder.addHeader("Start-Point", start.toString())
  builder.addHeader("Chunked-Length", remaining.toString())
  val mimeType = chunk.mimeType
  builder.addHeader("Content-Type", mimeType ?: "application/octet-stream")
  builder.addHeader("Connection", "close")
  // Per-chunk headers are added after the defaults.
  for ((key, value) in chunk.headers) {
    builder.addHeader(key, value)
  }
  val client = env.httpClient as HttpClient
  val request = builder.build()
  val call = HttpCall(client, request, false)
  // Suspends until ChunkCallback resumes the continuation. On coroutine cancellation, the handler
  // receives the flag, the source reference and the call.
  return suspendCancellableCoroutine<Any?> { continuation ->
    continuation.invokeOnCancellation(CallCancellation(cancelled, sourceRef, call, 5))
    val callback = ChunkCallback()
    callback.cancelled = cancelled
    callback.continuation = continuation
    callback.environment = env
    callback.chunk = chunk
    callback.sendLength = sendLength
    call.enqueue(callback)
  }
}

/**
 * Opens the source positioned at the offset; falls back to an unpositioned stream.
 */
private fun openChunkSource(context: Context, sourceUri: String, offset: Long): SourceStream? {
  val uri = Uri.parse(sourceUri)
  val scheme = uri.scheme?.lowercase(Locale.ROOT)
  if (scheme == "file" || scheme == null) {
    val path = if (scheme == "file") uri.path else sourceUri
    val file = if (path != null) File(path) else null
    if (file != null && file.exists()) {
      val stream = FileInputStream(file)
      return try {
        if (offset > 0L) {
          // Positioning the channel makes reads start at the offset. If positioning fails, the
          // stream is closed and the function returns null right away, without trying the
          // fallback.
          stream.channel.position(offset)
        }
        SourceStream(stream, null, false)
      } catch (e: Exception) {
        try {
          stream.close()
        } catch (ignored: Exception) {
        }
        null
      }
    }
  }
  if (scheme == "content") {
    // The holder is shared with the DescriptorCloser given to the SourceStream, which keeps the
    // descriptor reachable while the stream is in use.
    val holder = DescriptorHolder(0)
    var stream: FileInputStream? = null
    try {
      holder.descriptor = context.contentResolver.openFileDescriptor(uri, "r")
      val descriptor = holder.descriptor as ParcelFileDescriptor?
      if (descriptor != null) {
        stream = FileInputStream(descriptor.fileDescriptor)
        if (offset > 0L) {
          stream.channel.position(offset)
        }
        return SourceStream(stream, DescriptorCloser(0, holder), false)
      }
    } catch (e: Exception) {
      if (stream != null) {
        try {
          stream.close()
        } catch (ignored: Exception) {
        }
      }
      try {
        (holder.descriptor as ParcelFileDescriptor?)?.close()
      } catch (ignored: Exception) {
      }
    }
  }
  val fallbackUri = Uri.parse(sourceUri)
  val fallbackScheme = fallbackUri.scheme?.lowercase(Locale.ROOT)
  val input: InputStream? = if (fallbackScheme != "content" && fallbackScheme != "file") {
    val file = File(sourceUri)
    if (file.exists()) FileInputStream(file) else null
  } else {
    context.contentResolver.openInputStream(fallbackUri)
  }
  return if (input != null) SourceStream(input, null, true) else null
}

/**
 * Loads one page of a batch's files, optionally filtered by status, with the total count.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun listFiles(query: FileListQuery, manager: UploadManager): FileListPage {
  val database: UploadDatabase = manager.database
  val sort = query.sort
  val limit = query.limit
  val offset = query.offset
  val statuses = query.statuses
  val batchId = query.batchId
  val rows: List<UploadFileEntity>
  // An empty status list is treated like null: no status filter is applied, rather than returning
  // no rows.
  if (statuses != null && statuses.isNotEmpty()) {
    // The sort ordinal selects the order: 0 ranks by status and then createdAt, 1 orders by
    // remotePath, and 2 orders by newest createdAt first. The placeholder list is built from
    // statuses.size, and the same size is handed to the bind block.
    rows = when (sort.ordinal) {
      0 -> {
        val dao = database.getFileDao()
        val builder = StringBuilder()
        builder.append("\n        SELECT * FROM upload_files\n        WHERE batchId = ? AND status IN (")
        val size = statuses.size
        SqlPlaceholders.append(size, builder)
        builder.append(")")
        builder.append("\n")
        builder.append("        ORDER BY")
        // Status ranks: uploading 0, failed and paused tied at 1, pending 2, completed 3, canceled
        // 4, and any other value 5. Ties are ordered by createdAt ascending.
        TextAppender.appendAll(builder, "\n", "            CASE status", "\n", "                WHEN 'uploading' THEN 0")
        TextAppender.appendAll(builder, "\n", "                WHEN 'failed' THEN 1", "\n", "                WHEN 'paused' THEN 1")
        TextAppender.appendAll(builder, "\n", "                WHEN 'pending' THEN 2", "\n", "                WHEN 'completed' THEN 3")
        TextAppender.appendAll(builder, "\n", "                WHEN 'canceled' THEN 4", "\n", "                ELSE 5")
        TextAppender.appendAll(builder, "\n", "            END,", "\n", "            createdAt ASC")
        TextAppender.appendAll(builder, "\n", "        LIMIT ", "?", " OFFSET ")
        val sql = SqlText.build(builder, "?", "\n", "    ")
        DatabaseCalls.execute(
          dao.db, StatusQueryBlock(sql, batchId, statuses, size, query.limit, query.offset, 5), true, false
        ) as List<UploadFileEntity>
      }
      1 -> {
        val dao = database.getFileDao()
        val builder = StringBuilder()
        builder.append("\n        SELECT * FROM upload_files\n        WHERE batchId = ? AND status IN (")
        val size = statuses.size
        SqlPlaceholders.append(size, builder)
        builder.append(")")
        builder.append("\n")
        builder.append("        ORDER BY remotePath ASC")
        TextAppender.appendAll(builder, "\n", "        LIMIT ", "?", " OFFSET ")
        val sql = SqlText.build(builder, "?", "\n", "    ")
        DatabaseCalls.execute(
          dao.db, StatusQueryBlock(sql, batchId, statuses, size, query.limit, query.offset, 3), true, false
        ) as List<UploadFileEntity>
      }
      2 -> {
        val dao = database.getFileDao()
        val builder = StringBuilder()
        builder.append("\n        SELECT * FROM upload_files\n        WHERE batchId = ? AND status IN (")
        val size = statuses.size
        SqlPlaceholders.append(size, builder)
        builder.append(")")
        builder.append("\n")
        builder.append("        ORDER BY createdAt DESC")
        TextAppender.appendAll(builder, "\n", "        LIMIT ", "?", " OFFSET ")
        val sql = SqlText.build(builder, "?", "\n", "    ")
        DatabaseCalls.execute(
          dao.db, StatusQueryBlock(sql, batchId, statuses, size, query.limit, query.offset, 4), true, false
        ) as List<UploadFileEntity>
      }
      else -> throw NoWhenBranchMatchedException()
    }
  } else {
    // Without a status filter, prebuilt query blocks are selected by the same sort ordinal.
    rows = when (sort.ordinal) {
      0 -> {
        val dao = database.getFileDao()
        DatabaseCalls.execute(dao.db, BatchQueryBlock(batchId, limit, offset, 3), true, false) as List<UploadFileEntity>
      }
      1 -> {
        val dao = database.getFileDao()
        DatabaseCalls.execute(dao.db, BatchQueryBlock(batchId, limit, offset, 5), true, false) as List<UploadFileEntity>
      }
      2 -> {
        val dao = database.getFileDao()
        DatabaseCalls.execute(dao.db, BatchQueryBlock(batchId, limit, offset, 4), true, false) as List<UploadFileEntity>
      }
      else -> throw NoWhenBranchMatchedException()
    }
  }
  val files = rows.map { row ->
    val errorCode = row.errorCode
    // An error exists only when errorCode is set; a missing message then becomes an empty string,
    // and a message without a code is dropped.
    val error = if (errorCode != null) UploadError(errorCode, row.errorMessage ?: "") else null
    UploadFileItem(
      row.id, row.batchId, row.fileName, row.remotePath, row.size, row.status,
      row.uploadedBytes, row.createdAt, row.revision, error
    )
  }
  val total: Int
  // The total uses the same filter as the page, with no ordering or paging.
  if (statuses == null || statuses.isEmpty()) {
    val dao = database.getFileDao()
    total = (DatabaseCalls.execute(dao.db, BatchIdQueryBlock(batchId, 7), true, false) as Number).toInt()
  } else {
    val dao = database.getFileDao()
    val builder = StringBuilder()
    builder.append("SELECT COUNT(*) FROM upload_files WHERE batchId = ? AND status IN (")
    SqlPlaceholders.append(statuses.size, builder)
    val sql = builder.append(")").toString()
    total = (DatabaseCalls.execute(dao.db, StatusCountBlock(sql, batchId, statuses, 1), true, false) as Number).toInt()
  }
  // hasMore compares the rows seen so far with the total. Example: total 45, offset 40 and 5 rows
  // give 45 < 45, which is false; offset 20 and 10 rows give 30 < 45, which is true.
  return FileListPage(files, total, files.size + offset < total)
}

/**
 * Pauses one task; pauses its batch too when no other file of it is pending or uploading.
 */
internal suspend fun pauseTask(manager: UploadManager, taskId: String): Map<String, Any> {
  val batchJobs = manager.batchJobs
  val database: UploadDatabase = manager.database
  val none = emptyList<Any>()
  val task = database.getFileDao().findById(taskId)
  // Every return gives the same three keys, and at most one of the lists is non-empty.
  if (task == null) {
    return mapOf(
      "pausedTaskIds" to none,
      "alreadyPausedIds" to none,
      "errors" to listOf(mapOf("taskId" to taskId, "reason" to "NOT_FOUND"))
    )
  }
  if (task.status == "paused") {
    return mapOf(
      "pausedTaskIds" to none,
      "alreadyPausedIds" to listOf(taskId),
      "errors" to none
    )
  }
  // The database row and the in-memory state are marked paused before the job is cancelled.
  database.getFileDao().updateStatus(taskId, "paused", null, null, task.revision)
  manager.taskStates[taskId] = "paused"
  val job = manager.taskJobs[taskId]
  if (job != null) {
    // cancelAndJoin waits for the task job to finish, unlike the batch job further down, which is
    // only cancelled.
    job.cancelAndJoin()
  }
  // Written again once the running job has stopped
  database.getFileDao().updateStatus(taskId, "paused", null, null, task.revision)
  manager.emitTaskStatus(task, "paused", null)
  val batchId = task.batchId
  manager.refreshBatchProgress(batchId)
  // Failed or paused files do not keep the batch running; only pending or uploading files do.
  val active = database.getFileDao().findByStatuses(batchId, listOf("pending", "uploading"), 1)
  if (active.isEmpty()) {
    // Pausing the batch sets the in-memory flag, persists the status, reports it, then cancels and
    // forgets the batch job.
    manager.pausedBatches[task.batchId] = true
    database.getBatchDao().updateStatus(task.batchId, "paused")
    val pausedBatchId = task.batchId
    manager.updateBatchStatus(pausedBatchId, "paused")
    val batchJob = batchJobs[pausedBatchId]
    if (batchJob != null) {
      batchJob.cancel(null)
    }
    batchJobs.remove(pausedBatchId)
  }
  return mapOf(
    "pausedTaskIds" to listOf(taskId),
    "alreadyPausedIds" to none,
    "errors" to none
  )
}

/**
 * Stops running task jobs and puts their tasks back to pending, for one batch or for all.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun requeueTasks(batchId: String?, manager: UploadManager) {
  val taskStates = manager.taskStates
  val database: UploadDatabase = manager.database
  val taskJobs = manager.taskJobs
  // A null batchId requeues every batch.
  if (batchId == null) {
    val dao = database.getFileDao()
    // Batch ids are read before any job is cancelled, so each one is refreshed and reprocessed
    // afterwards.
    val batchIds = DatabaseCalls.execute(dao.db, AllRowsQueryBlock(6), true, false) as List<String>
    // Every task job is marked pending and cancelled without waiting, then the map is cleared and
    // active rows are reset in the database.
    for ((key, job) in taskJobs) {
      taskStates[key] = "pending"
      job.cancel(null)
    }
    taskJobs.clear()
    database.getFileDao().resetActive()
    for (id in batchIds) {
      manager.refreshBatchProgress(id)
      manager.processBatch(id)
    }
    return
  }
  val dao = database.getFileDao()
  val files = DatabaseCalls.execute(dao.db, BatchIdQueryBlock(batchId, 5), true, false) as List<UploadFileEntity>
  val fileIds = files.map { it.id }.toSet()
  // Matching jobs are copied into a separate map first, so removals from taskJobs happen outside
  // its own iteration.
  val batchTaskJobs = LinkedHashMap<String, Job>()
  for ((key, job) in taskJobs) {
    if (fileIds.contains(key)) {
      batchTaskJobs[key] = job
    }
  }
  for ((key, job) in batchTaskJobs) {
    taskStates[key] = "pending"
    job.cancel(null)
    taskJobs.remove(key)
  }
  val updateDao = database.getFileDao()
  val now = System.currentTimeMillis()
  // The database update for this batch is stamped with the current time before progress is
  // refreshed and processing restarts.
  DatabaseCalls.execute(updateDao.db, TimedUpdateBlock(now, batchId, 17), false, true)
  manager.refreshBatchProgress(batchId)
  manager.processBatch(batchId)
}

internal suspend fun scheduleBatchTask(manager: UploadManager, batchId: String) {
  val pendingTasks = manager.pendingTasks
  val batch = manager.database.getBatchDao().get(batchId)
  // A batch that no longer exists is only dropped from pendingTasks.
  if (batch == null) {
    pendingTasks.remove(batchId)
    return
  }
  // The delay is the deadline minus the start time, not minus the current time, and is clamped at
  // 0. Example: startedAt 1,000 and deadline 61,000 give 60,000 ms, while a deadline before the
  // start gives 0.
  val fireDelayMs = (batch.deadline - batch.startedAt).coerceAtLeast(0L)

  val scheduleResult = runCatching {
    BatchScheduler.schedule(manager.context, batchId, fireDelayMs)
  }
  scheduleResult.exceptionOrNull()?.let { error ->
    manager.log(
      "warn", "startScheduler", "UIDT scheduling failed",
      mapOf("batchId" to batchId, "error" to error.message)
    )
  }

  // Fallback when no job could be scheduled
  if (!scheduleResult.getOrDefault(false)) {
    pendingTasks.remove(batchId)
    val options = UploadOptions.getOptions(batch.kind)
    // The fallback starts every batch using the retry count for this batch's kind, then schedules
    // this batch directly.
    manager.startAllBatches(options.maxRetries, true)
    manager.scheduleBatch(batchId)
  }
}

internal suspend fun runAllChecks(tracker: ConditionTracker, spec: TaskSpec, listener: ConditionListener) {
  // Only controllers matching the spec contribute; each one observes the spec's conditions, and
  // the combined flow feeds the listener until it completes.
  val activeControllers = tracker.controllers.filter { controller -> controller.matches(spec) }
  val flows = activeControllers.map { controller -> controller.observe(spec.conditions) }
  val combined = FlowOps.adapt(SourceFlow(2, flows.toList().toTypedArray()))
  combined.collect(ValueCollector(listener, spec, 13))
}

/**
 * Starts the worker; before API 31 an expedited task first runs its foreground setup.
 */
internal suspend fun runWork(runner: WorkRunner, worker: BackgroundWorker, notifier: ForegroundNotifier): Any? {
  val spec = runner.spec
  // Foreground setup runs on the main executor and is awaited before work starts, but only for
  // expedited specs below API 31.
  if (spec.expedited && Build.VERSION.SDK_INT < 31) {
    val executor = runner.executors.mainExecutor
    val dispatcher = DispatcherFactory.fromExecutor(executor)
    withContext(dispatcher, ForegroundSetupBlock(worker, spec, notifier, runner.context, 14))
  }
  WorkLog.get().write(WorkFutures.TAG, "Starting work for " + spec.workerClassName)
  // The worker's future is awaited together with the worker, and its result is returned.
  val future = worker.startWork()
  return WorkFutures.await(future, worker)
}
