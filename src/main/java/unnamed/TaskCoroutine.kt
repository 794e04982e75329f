/*
 * Runs one of five coroutine bodies, chosen by kind. Kind 0 walks an iterator and passes each
 * element on. Kind 1 drives a download task through fetch, status update and a chunked or direct
 * transfer. Kind 2 saves a captured picture, kind 3 runs a block while holding a mutex, and kind 4
 * waits for stream surfaces and wires them into a configurator. A constructor stores the inputs,
 * create copies them into a fresh instance bound to a completion, and invoke runs that copy
 * through invokeSuspend, where state marks the resume step and the shared Any? slots hold locals
 * across suspensions.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.Surface

import com.telrerio.uploaddownload.download.DownloadApiConfig

import expo.modules.camera.ExpoCameraView
import expo.modules.camera.PictureOptions
import expo.modules.camera.records.CameraType

import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

// Several suspend lambdas share this class; kind selects the body that runs.
class TaskCoroutine : ldb, Function2<Any?, Any?, Any?> {

    /**
     * Chooses the body that create and invokeSuspend run. The picture constructor sets 2, the
     * mutex constructor 3 and the stream constructor 4, while the generic one takes any index;
     * create sends every value other than 0 through 3 down the stream branch.
     */
    @JvmField val kind: Int
    /**
     * Holds the view for kind 2 and the controller for kind 4. In the other kinds it is a save
     * slot across suspension: the iterator in kind 0, the caught exception in kind 1 and the lock
     * in kind 3.
     */
    @JvmField var primary: Any? = null
    /**
     * Holds the kind 0 source, the kind 1 manager, the kind 2 handler and the kind 4 surface
     * manager. Kind 3 uses it only to save the mutex while waiting for the lock, and clears it
     * once the block starts.
     */
    @JvmField var ctx: Any? = null
    /**
     * Kind 3 first receives the scope here from create and then overwrites it with the mutator.
     * Kind 0 reads its target from this slot, kind 1 its task id, kind 2 the picture options and
     * kind 4 the stream list.
     */
    @JvmField var opts: Any? = null
    /**
     * Set once by each constructor and never reassigned. Like sink below it, it carries per-kind
     * inputs such as the task parameters, the resolver, the mutex or the stream-type map.
     */
    @JvmField val extra: Any?
    @JvmField val sink: Any?
    @JvmField var scratch: Any? = null
    /**
     * Resume point within the chosen body; 0 means first entry. A state outside a body's known
     * steps ends with the 'resume before invoke' message and a null result.
     */
    @JvmField var state: Int = 0

    /**
     * Builds the picture-saving coroutine. The bytes go into scratch, which kind 2 reads back only
     * at state 0, and create copies them again from that slot.
     */
    constructor(
        view: ExpoCameraView,
        bytes: ByteArray,
        handler: xw8,
        options: PictureOptions,
        resolver: uz9,
        file: File,
        completion: k62<Any?>?
    ) : super(2, completion) {
        kind = 2
        primary = view
        scratch = bytes
        ctx = handler
        opts = options
        extra = resolver
        sink = file
    }

    /**
     * Builds the surface-setup coroutine. streams and the keys of streamTypes share the same ou2
     * values, and each surface is later found by its stream's index in streams.
     */
    constructor(
        controller: kka,
        surfaceManager: lhc,
        streams: List<ou2>,
        streamTypes: Map<ou2, p6b>,
        configurator: j91,
        completion: k62<Any?>?
    ) : super(2, completion) {
        kind = 4
        primary = controller
        ctx = surfaceManager
        opts = streams
        extra = streamTypes
        sink = configurator
    }

    /**
     * Builds the mutex coroutine with only extra and sink set; create later puts the scope into
     * opts.
     */
    constructor(mutex: cq7, block: Function1<k62<Any?>, Any?>, completion: k62<Any?>?) : super(2, completion) {
        kind = 3
        extra = mutex
        sink = block
    }

    /**
     * Generic constructor that create uses for kinds 0 and 1. primary and scratch stay null until
     * create stores the receiver in scratch.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, completion: k62<Any?>?, kindIndex: Int) : super(2, completion) {
        kind = kindIndex
        ctx = first
        opts = second
        extra = third
        sink = fourth
    }

    /**
     * Copies this instance's inputs into a new coroutine tied to completion. Kinds 0, 1 and 4
     * store value in scratch and kind 3 stores it in opts, the slots where invokeSuspend reads the
     * scope. Kind 2 drops value, because its scratch slot already carries the picture bytes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: k62<*>): k62<Unit> {
        val continuation = completion as k62<Any?>
        when (kind) {
            0 -> {
                val next = TaskCoroutine(ctx, opts, extra, sink, continuation, 0)
                next.scratch = value
                return next
            }
            1 -> {
                val next = TaskCoroutine(ctx, opts, extra, sink, continuation, 1)
                next.scratch = value
                return next
            }
            2 -> return TaskCoroutine(
                primary as ExpoCameraView,
                scratch as ByteArray,
                ctx as xw8,
                opts as PictureOptions,
                extra as uz9,
                sink as File,
                continuation
            )
            3 -> {
                val next = TaskCoroutine(extra as cq7, sink as Function1<k62<Any?>, Any?>, continuation)
                next.opts = value
                return next
            }
            else -> {
                val next = TaskCoroutine(
                    primary as kka,
                    ctx as lhc,
                    opts as List<ou2>,
                    extra as Map<ou2, p6b>,
                    sink as j91,
                    continuation
                )
                next.scratch = value
                return next
            }
        }
    }

    /**
     * Every kind takes the same path: a fresh copy from create, started with Unit as its first
     * result. Each call therefore runs on its own instance, and this one keeps state 0.
     */
    override fun invoke(receiver: Any?, continuation: Any?): Any? {
        val scope = receiver as f92
        val completion = continuation as k62<*>
        when (kind) {
            0 -> return (create(scope, completion) as TaskCoroutine).invokeSuspend(Unit)
            1 -> return (create(scope, completion) as TaskCoroutine).invokeSuspend(Unit)
            2 -> return (create(scope, completion) as TaskCoroutine).invokeSuspend(Unit)
            3 -> return (create(scope, completion) as TaskCoroutine).invokeSuspend(Unit)
            else -> return (create(scope, completion) as TaskCoroutine).invokeSuspend(Unit)
        }
    }

    /**
     * When a callee returns the suspension marker after state has been set, the branch returns
     * that marker. The next call then passes in the callee's result and re-enters at the recorded
     * step.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            // While iterator.b yields true, handles one element per pass; when it yields false,
            // the body returns Unit.
            0 -> {
                val channel = ctx as xj1<*>
                val suspended = g92.COROUTINE_SUSPENDED
                val scope: f92
                val iterator: xx0<*>
                var hasNext: Any?
                when (state) {
                    0 -> {
                        sse.c(result)
                        scope = scratch as f92
                        iterator = channel.iterator()
                        // Scope and iterator are saved before calling b, because b may suspend and
                        // the state 1 resume reloads them from these slots.
                        scratch = scope
                        primary = iterator
                        state = 1
                        hasNext = iterator.b(this)
                        if (hasNext === suspended) {
                            return suspended
                        }
                    }
                    // Resumed after b suspended; result is the Boolean it produced.
                    1 -> {
                        iterator = primary as xx0<*>
                        scope = scratch as f92
                        sse.c(result)
                        hasNext = result
                    }
                    else -> {
                        sdb.g("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                do {
                    if (!(hasNext as Boolean)) {
                        return Unit
                    }
                    val received = iterator.c()
                    // A non-null value from kk1.a(channel.f()) takes precedence over the element
                    // just received; when it is null, the received element is used.
                    val latest = kk1.a(channel.f())
                    val element = latest ?: received
                    val target = opts as nn
                    val firstState = extra as op7
                    val secondState = sink as op7
                    // The element, with opts and both op7 values, goes into nj, which is passed
                    // with scope to ype.c. Its return is not checked for suspension, so the loop
                    // moves straight on to the next item.
                    ype.c(scope, null, null, nj(element, target, firstState, secondState, null, 1), 3)
                    scratch = scope
                    primary = iterator
                    state = 1
                    hasNext = iterator.b(this)
                } while (hasNext !== suspended)
                return suspended
            }
            // States 1 to 4 mark which call suspended: fetch info, status write, chunked transfer
            // or direct transfer. State 5 marks the suspending write of the failed status.
            1 -> {
                val jobKey = x1e.f
                val manager = ctx as DownloadManager2
                val taskId = opts as String
                val scope = scratch as f92
                val suspended = g92.COROUTINE_SUSPENDED
                val step = state
                // State 0 is a fresh start; any state outside 1 to 5 is rejected.
                if (step == 0) {
                    sse.c(result)
                } else if (step < 1 || step > 5) {
                    sdb.g("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    var failure: Exception? = null
                    // Resumed after the failed-status write. The exception saved in primary is
                    // restored so the failure event below is still sent.
                    if (step == 5) {
                        failure = primary as Exception
                        sse.c(result)
                    } else {
                        try {
                            // The labelled run lets the stopped-task check leave the remaining
                            // steps early and still reach the job cleanup.
                            run download@{
                                var next = step
                                // next starts at the resumed step. For example, a resume at state
                                // 2 skips both the fetch and the status write, and only the emit
                                // and transfer run.
                                if (next == 0) {
                                    val apiConfig: DownloadApiConfig = (extra as DownloadTaskParams).apiConfig
                                    scratch = scope
                                    state = 1
                                    if (manager.fetchDownloadInfo(taskId, apiConfig, null, true, 0, 0L, this) === suspended) {
                                        return suspended
                                    }
                                    next = 1
                                } else {
                                    sse.c(result)
                                }
                                if (next == 1) {
                                    // A stopped task skips the status update and the transfer, and
                                    // returns Unit after the activeJobs cleanup.
                                    if (manager.isTaskStopped(taskId)) {
                                        return@download
                                    }
                                    val dao = manager.database.downloadTaskDao()
                                    scratch = scope
                                    state = 2
                                    if (DownloadTaskDao.updateStatus(dao, taskId, "downloading", this) === suspended) {
                                        return suspended
                                    }
                                    next = 2
                                }
                                if (next == 2) {
                                    manager.emitStatus(taskId, "downloading", null)
                                    // Any mode other than CHUNKED uses the direct transfer.
                                    when (sink as DownloadMode) {
                                        DownloadMode.CHUNKED -> {
                                            scratch = scope
                                            state = 3
                                            if (manager.downloadChunked(taskId, this) === suspended) {
                                                return suspended
                                            }
                                        }
                                        else -> {
                                            scratch = scope
                                            state = 4
                                            if (manager.downloadDirect(taskId, this) === suspended) {
                                                return suspended
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (cancellation: CancellationException) {
                            // Cancellation is logged and rethrown, so it skips the failed status
                            // and the event; the outer handler still removes the job entry.
                            val pairs = arrayOf(Pair("taskId", taskId), Pair("message", cancellation.message))
                            manager.log("debug", "createTask", "Download task coroutine cancelled", zu6.f(*pairs))
                            throw cancellation
                        } catch (error: Exception) {
                            failure = error
                            val dao = manager.database.downloadTaskDao()
                            val failedTaskId = opts as String
                            val message = error.message
                            scratch = scope
                            primary = error
                            state = 5
                            if (DownloadTaskDao.updateStatusWithError(dao, failedTaskId, "failed", "FETCH_ERROR", message, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                    // Builds the failure event: type, taskId, status failed and a nested error
                    // bundle with code FETCH_ERROR. The message falls back to Unknown error when
                    // null, and a DownloadManagerLambda with index 0 then goes with the manager's
                    // scope to ype.c.
                    if (failure != null) {
                        val message = failure.message
                        val errorMessage = message ?: "Unknown error"
                        val bundle = Bundle()
                        bundle.putString("type", "DOWNLOAD_TASK_STATUS_CHANGED")
                        bundle.putString("taskId", taskId)
                        bundle.putString("status", "failed")
                        val errorBundle = Bundle()
                        errorBundle.putString("code", "FETCH_ERROR")
                        errorBundle.putString("message", errorMessage)
                        bundle.putBundle("error", errorBundle)
                        manager.eventEmitter.invoke("ct-upload-download.downloadTaskStatusChanged", bundle)
                        ype.c(manager.scope, null, null, DownloadManagerLambda(manager, null, 0), 3)
                    }
                } catch (t: Throwable) {
                    // On any throw, removes the activeJobs entry for taskId and then rethrows.
                    // When the scope holds a job under jobKey, remove(key, value) deletes the
                    // entry only if it still maps to that job, so an entry replaced by another job
                    // stays.
                    val job = scope.h().get(jobKey) as zt5?
                    if (job != null) {
                        manager.activeJobs.remove(taskId, job)
                    } else {
                        manager.activeJobs.remove(taskId)
                    }
                    throw t
                }
                // The same cleanup runs on normal completion, so the entry goes whether the task
                // finished, stopped or failed.
                val job = scope.h().get(jobKey) as zt5?
                if (job == null) {
                    manager.activeJobs.remove(taskId)
                } else {
                    manager.activeJobs.remove(taskId, job)
                }
                return Unit
            }
            2 -> {
                val view = primary as ExpoCameraView
                val suspended = g92.COROUTINE_SUSPENDED
                when (state) {
                    0 -> {
                        sse.c(result)
                        // Mirroring applies only when the view has mirror set and its lens faces
                        // front.
                        val mirrored = view.mirror && view.lensFacing == CameraType.FRONT
                        val bytes = scratch as ByteArray
                        val handler = ctx as xw8
                        val options = opts as PictureOptions
                        val resolver = extra as uz9
                        val file = sink as File
                        // Builds the save task vn2 with an iy0 callback over the options and view.
                        // Wrapped in q60, it goes to ype.g on sq2.a, and state is set to 1 first
                        // so a resume lands on the finishing branch.
                        val callback = iy0(options, view, 9)
                        val task = vn2(bytes, handler, options, mirrored, resolver, file, callback)
                        state = 1
                        z33.a
                        val outcome = ype.g(sq2.a, q60(task, null, 11), this)
                        if ((if (outcome !== suspended) Unit else outcome) === suspended) {
                            return suspended
                        }
                    }
                    // Resumed after that call; only Unit remains to return.
                    1 -> sse.c(result)
                    else -> {
                        sdb.g("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return Unit
            }
            // Runs sink's block while holding lock mutex.b, with mutex.a pointing at a mutator
            // built from the scope's job.
            3 -> {
                var mutex = extra as cq7
                val suspended = g92.COROUTINE_SUSPENDED
                val mutator: zp7
                val lock: dq7
                val outcome: Any?
                when (state) {
                    0, 1 -> {
                        val block: Function1<k62<Any?>, Any?>
                        if (state == 0) {
                            sse.c(result)
                            val element = (opts as f92).h().get(x1e.f)
                            mutator = zp7(element as zt5)
                            val current = mutex.a
                            var previous: zp7? = null
                            // Compare-and-set loop: reads the current mutator, then tries to swap
                            // in the new one. The inner loop retries the swap only while the slot
                            // still holds the value read, and otherwise goes back and rereads it.
                            acquire@ while (true) {
                                previous = current.get() as zp7?
                                if (previous != null) {
                                    val priority = wp7.Default
                                    if (priority.compareTo(priority) < 0) {
                                        throw CancellationException("Current mutation had a higher priority")
                                    }
                                }
                                do {
                                    if (current.compareAndSet(previous, mutator)) {
                                        break@acquire
                                    }
                                } while (current.get() === previous)
                            }
                            // A displaced mutator has previous.a.d called with a v52 carrying
                            // 'Mutation interrupted'.
                            if (previous != null) {
                                previous.a.d(v52("Mutation interrupted"))
                            }
                            // Mutator, lock, block and mutex are saved before waiting on the lock,
                            // because b(this) may suspend and state 1 reloads them.
                            val mutexLock = mutex.b
                            block = sink as Function1<k62<Any?>, Any?>
                            opts = mutator
                            primary = mutexLock
                            scratch = block
                            ctx = mutex
                            state = 1
                            if (mutexLock.b(this) === suspended) {
                                return suspended
                            }
                            lock = mutexLock
                        } else {
                            // Resumed once the lock was acquired; restores the saved values.
                            mutex = ctx as cq7
                            block = scratch as Function1<k62<Any?>, Any?>
                            lock = primary as dq7
                            mutator = opts as zp7
                            sse.c(result)
                        }
                        // State 2 is set before the block runs, so a suspended block resumes in
                        // the branch that only unpacks its result. The mutex moves to scratch and
                        // ctx is cleared.
                        outcome = try {
                            opts = mutator
                            primary = lock
                            scratch = mutex
                            ctx = null
                            state = 2
                            block.invoke(this)
                        } catch (t: Throwable) {
                            // Clear the current mutator, then release the lock.
                            try {
                                val current = mutex.a
                                // The swap clears the slot only while it still holds this mutator.
                                // Once another mutator has replaced it, the loop stops and leaves
                                // the newer one in place.
                                while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
                                }
                            } finally {
                                // finally releases the lock even if clearing the slot throws.
                                lock.d(null)
                            }
                            throw t
                        }
                        if (outcome === suspended) {
                            return suspended
                        }
                    }
                    // Resumed with the block's result. If unpacking it throws, the mutator is
                    // cleared and the lock released before rethrowing.
                    2 -> {
                        mutex = scratch as cq7
                        lock = primary as dq7
                        mutator = opts as zp7
                        outcome = try {
                            sse.c(result)
                            result
                        } catch (t: Throwable) {
                            try {
                                val current = mutex.a
                                while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
                                }
                            } finally {
                                lock.d(null)
                            }
                            throw t
                        }
                    }
                    else -> {
                        sdb.g("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The normal exit runs the same clear-and-release as the failing exits, so both
                // ways out of a finished block free the lock.
                try {
                    val current = mutex.a
                    while (!current.compareAndSet(mutator, null) && current.get() === mutator) {
                    }
                } finally {
                    lock.d(null)
                }
                return outcome
            }
            else -> {
                // Waits up to 5000 ms for one surface per stream, maps them to their streams and
                // hands each to the configurator. It returns true only when every surface arrives
                // non-null while the scope is still active.
                val suspended = g92.COROUTINE_SUSPENDED
                val step = state
                if (step != 0 && step != 1) {
                    sdb.g("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                val scope: f92
                if (step == 0) {
                    sse.c(result)
                    scope = scratch as f92
                    // Continues only when the controller's current value reports c() true;
                    // otherwise it stops with the 'Check failed.' message.
                    if (!((primary as kka).e.value as hka).c()) {
                        sdb.g("Check failed.")
                        return null
                    }
                } else {
                    scope = scratch as f92
                }
                val surfaces: List<Surface?> = try {
                    val fetched: Any?
                    if (step == 0) {
                        val graph = ctx as lhc
                        val streams = opts as List<ou2>
                        scratch = scope
                        state = 1
                        // The 5000 ms wait passed to lhc.a matches the timeout message logged
                        // below.
                        fetched = lhc.a(graph, streams, 5000L, this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    } else {
                        sse.c(result)
                        fetched = result
                    }
                    fetched as List<Surface?>
                } catch (closed: nu2) {
                    if (qgd.e(5, "CXCP")) {
                        Log.w("CXCP", "Failed to get Surfaces: Surfaces closed", closed)
                    }
                    val controller = primary as kka
                    val stream = closed.a
                    controller.a(stream)
                    return false
                } catch (timeout: lvb) {
                    if (qgd.e(5, "CXCP")) {
                        Log.w("CXCP", "Failed to get Surfaces within 5000 ms")
                    }
                    return false
                }
                // Requires an active scope and at least one surface. A null among the surfaces
                // falls through to notifying the controller of the first stream whose surface is
                // null.
                if (xze.e(scope) && !surfaces.isEmpty()) {
                    if (!surfaces.isEmpty() && !surfaces.contains(null)) {
                        val graph = ctx as lhc
                        val lock = graph.e
                        val streams = opts as List<ou2>
                        synchronized(lock) {
                            // The map capacity from av6.a(kt1.f(streams, 10)) is floored at 16.
                            // For example, a result of 4 gives 16, while 20 stays 20.
                            val capacity = av6.a(kt1.f(streams, 10))
                            val size = if (capacity < 16) 16 else capacity
                            val surfaceMap = LinkedHashMap<Surface, ou2>(size)
                            for (stream in streams) {
                                // Surfaces line up with streams by index, so surfaces[i] belongs
                                // to streams[i]. With duplicate streams, indexOf returns the first
                                // index, so each copy maps to the same surface.
                                val surface = surfaces[streams.indexOf(stream)]
                                if (surface == null) {
                                    throw IllegalStateException("Required value was null.")
                                }
                                surfaceMap.put(surface, stream)
                            }
                            // While holding graph.e, the new map replaces graph.h before lhc.b
                            // runs.
                            graph.h = surfaceMap
                            lhc.b(graph)
                        }
                        val streamTypes = extra as Map<ou2, p6b>
                        val streamList = opts as List<ou2>
                        val configurator = sink as j91
                        val manager = ctx as lhc
                        // Each typed stream's surface is set on the configurator under its output
                        // type, then registered with manager.c.h for that type and stream.
                        for (entry in streamTypes.entries) {
                            val outputType = entry.value.a
                            val surface = surfaces[streamList.indexOf(entry.key)]
                            if (qgd.e(3, "CXCP")) {
                                Log.d("CXCP", "Configured $surface for ${p6b.a(outputType)}")
                            }
                            configurator.g(outputType, surface)
                            manager.c.h(outputType, entry.key, configurator)
                        }
                        if (qgd.e(4, "CXCP")) {
                            Log.i("CXCP", "Surface setup complete")
                        }
                        return true
                    }
                    if (qgd.e(5, "CXCP")) {
                        Log.w("CXCP", "Surface setup failed: Some Surfaces are invalid")
                    }
                    (primary as kka).a((opts as List<ou2>)[surfaces.indexOf(null)])
                    return false
                }
                if (qgd.e(4, "CXCP")) {
                    Log.i("CXCP", "Failed to get Surfaces: isActive=${xze.e(scope)}, surfaces=$surfaces")
                }
                return false
            }
        }
    }
}
