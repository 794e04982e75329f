/*
 * Runs nine different suspend bodies through one class, with kind choosing the body: unlocking 3A
 * in a capture pipeline, collecting one indexed flow into a shared channel, paging to a month,
 * clearing every download task, requesting a purchase, loading purchases, tearing down a delegate,
 * and forwarding two permission calls. create copies the captured fields into a new instance of
 * the same kind, invoke runs that copy's invokeSuspend with Unit, and invokeSuspend dispatches on
 * kind. Each body keeps its resume label in intState or intValue and stores in first, second and
 * third the values it still needs after a call that may return the suspension marker. A later
 * invokeSuspend call then continues from that label, and a label a body does not know returns null
 * after the "resume before invoke" call.
 */
package unnamed

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.telrerio.uploaddownload.download.DownloadOptions
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

// 多个挂起 lambda 合并在同一个类里, kind 决定执行哪一段
class CoroutineTask2 : ldb, Function2<Any?, Any?, Any?> {
    /**
     * Resume label for kinds 0, 1, 2, 7 and the default kind; for kinds 3, 4, 5 and 6 it instead
     * holds a saved int (a counter, the purchase-started flag, the include-all flag).
     */
    @JvmField var intState = 0
    @JvmField val kind: Int
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    /**
     * Captured int (mode, flow index, year, request code) for kinds 0, 1, 2, 7 and the default
     * kind; resume label for kinds 3, 4, 5 and 6.
     */
    @JvmField var intValue = 0
    @JvmField var third: Any? = null

    /**
     * Used only by create's default branch, so any kind outside 0 to 7 runs
     * dispatchRequestPermissions with these four values.
     */
    constructor(host: ba9, permissions: Array<String>, requestCode: Int, callback: dh8, completion: k62) : super(2, completion) {
        kind = 8
        first = host
        second = permissions
        intValue = requestCode
        third = callback
    }

    /**
     * Shared by kinds 1, 2 and 7, which need all three object slots plus an int.
     */
    constructor(first: Any?, intValue: Int, second: Any?, third: Any?, completion: k62, kind: Int) : super(2, completion) {
        this.kind = kind
        this.first = first
        this.intValue = intValue
        this.second = second
        this.third = third
    }

    /**
     * Kinds 3 and 6 capture only one object, kept in third.
     */
    constructor(third: Any?, completion: k62, kind: Int) : super(2, completion) {
        this.kind = kind
        this.third = third
    }

    constructor(second: Any?, third: Any?, completion: k62, kind: Int) : super(2, completion) {
        this.kind = kind
        this.second = second
        this.third = third
    }

    /**
     * Kind 0: the task list goes to first, the pipeline to second and the unlock mode to intValue.
     */
    constructor(tasks: List<*>, completion: k62, pipeline: xf1, mode: Int) : super(2, completion) {
        kind = 0
        first = tasks
        second = pipeline
        intValue = mode
    }

    /**
     * Each branch casts the captured fields back to the types its body reads. Because the copy is
     * new, its labels start at 0.
     */
    override fun create(value: Any?, completion: k62): k62 {
        when (kind) {
            0 -> return CoroutineTask2(first as List<*>, completion, second as xf1, intValue)
            1 -> return CoroutineTask2(first as Array<ec4>, intValue, second as AtomicInteger, third as cy0, completion, 1)
            2 -> return CoroutineTask2(first as sd6, intValue, second as un5, third as g41, completion, 2)
            3 -> return CoroutineTask2(third as DownloadManager, completion, 3)
            4 -> {
                // Only kind 4 keeps the incoming value; requestPurchase reads it from first as its
                // scope.
                val task = CoroutineTask2(second as kw3, third as ns9, completion, 4)
                task.first = value
                return task
            }
            5 -> return CoroutineTask2(second as t29?, third as k58, completion, 5)
            6 -> return CoroutineTask2(third as ba9, completion, 6)
            7 -> return CoroutineTask2(first as ba9, intValue, second as Array<String>, third as IntArray, completion, 7)
            else -> return CoroutineTask2(first as ba9, second as Array<String>, intValue, third as dh8, completion)
        }
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        // Works on a fresh copy, so a single invoke never reuses this object's labels or saved
        // values.
        return (create(scope as f92, completion as k62) as CoroutineTask2).invokeSuspend(Unit)
    }

    /**
     * The result argument is Unit on the first call from invoke and the resumed value after a
     * suspension.
     */
    override fun invokeSuspend(result: Any?): Any? { return when(kind){
        0-> unlock3A(result)
        1-> collectIndexedFlow(result)
        2-> scrollToMonth(result)
        3-> clearAllTasks(result)
        4-> requestPurchase(result)
        5-> loadPurchases(result)
        6-> destroyDelegate(result)
        7-> dispatchPermissionsResult(result)
        else -> dispatchRequestPermissions(result)
    }}

    /**
     * Labels: 0 waits on the task list, 1 acquires a graph session, 2 receives that session, 3
     * returns after the unlock call.
     */
    private fun unlock3A(result: Any?): Any? { // CapturePipeline
        val suspended = g92.COROUTINE_SUSPENDED
        val session: AutoCloseable
        when (intState) {
            0, 1, 2 -> {
                val acquired: Any?
                if (intState == 2) {
                    sse.c(result)
                    acquired = result
                } else {
                    sse.c(result)
                    if (intState == 0) {
                        if (qgd.e(3, "CXCP")) {
                            Log.d("CXCP", "CapturePipeline#List<PipelineTask>.invoke: Waiting for POST_CAPTURE signal")
                        }
                        intState = 1
                        // If eme.c completes without suspending, control falls straight through to
                        // the label 1 work below instead of returning.
                        if (eme.c(first as List<*>, this) === suspended) {
                            return suspended
                        }
                    }
                    if (qgd.e(3, "CXCP")) {
                        Log.d("CXCP", "CapturePipeline#List<PipelineTask>.invoke: Waiting for POST_CAPTURE signal done")
                    }
                    if (qgd.e(3, "CXCP")) {
                        Log.d("CXCP", "CapturePipeline#aePreCaptureApplyCapture: Acquiring session for unlocking 3A")
                    }
                    // The session comes from the pipeline's graph; label 2 receives it as result
                    // when d(this) suspends.
                    val graph = (second as xf1).i.a()
                    intState = 2
                    acquired = graph.d(this)
                    if (acquired === suspended) {
                        return suspended
                    }
                }
                // From here on the session is passed to vle.b on every exit: with the error before
                // a rethrow, or with null on success.
                session = acquired as AutoCloseable
                try {
                    val graphSession = session as m91
                    if (qgd.e(3, "CXCP")) {
                        Log.d("CXCP", "CapturePipeline#aePreCaptureApplyCapture: Unlocking 3A")
                    }
                    // The session is kept in third because label 3 resumes without any local state
                    // and must reach it again.
                    third = session
                    intState = 3
                    // Mode 0 passes true and any other mode passes false; for example intValue 2
                    // gives D(false).
                    if (graphSession.D(intValue == 0) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    vle.b(session, e)
                    throw e
                }
            }
            // Label 3 only checks the resumed result; the unlock itself already ran before
            // suspension.
            3 -> {
                session = third as AutoCloseable
                try {
                    sse.c(result)
                } catch (e: Throwable) {
                    vle.b(session, e)
                    throw e
                }
            }
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        try {
            if (qgd.e(3, "CXCP")) {
                Log.d("CXCP", "CapturePipeline#aePreCaptureApplyCapture: Unlocking 3A done")
            }
        } catch (e: Throwable) {
            vle.b(session, e)
            throw e
        }
        // Reached on the normal path from labels 0 to 3 after the final log.
        vle.b(session, null)
        return Unit
    }

    /**
     * Several instances share the AtomicInteger and channel, and each collects flows[intValue]
     * into the channel tagged with that index.
     */
    private fun collectIndexedFlow(result: Any?): Any? {
        val remaining = second as AtomicInteger
        val channel = third as cy0
        val suspended = g92.COROUTINE_SUSPENDED
        when (intState) {
            0 -> {
                sse.c(result)
                try {
                    val flows = first as Array<ec4>
                    val index = intValue
                    val flow = flows[index]
                    // The collector carries the index, so values that reach the shared channel
                    // stay tied to their source flow.
                    val collector = vu1(channel, index)
                    intState = 1
                    if (flow.c(collector, this) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    // 最后一个结束的收集者负责关闭通道
                    if (remaining.decrementAndGet() == 0) {
                        channel.k(null)
                    }
                    throw e
                }
            }
            1 -> {
                try {
                    sse.c(result)
                } catch (e: Throwable) {
                    // A failure on resume also counts this collector as finished, so the counter
                    // drops exactly once per collector on either path.
                    if (remaining.decrementAndGet() == 0) {
                        channel.k(null)
                    }
                    throw e
                }
            }
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Normal completion decrements too; for example, with the counter at 1 this collector
        // takes it to 0 and calls channel.k(null).
        if (remaining.decrementAndGet() == 0) {
            channel.k(null)
        }
        return Unit
    }

    private fun scrollToMonth(result: Any?): Any? {
        val suspended = g92.COROUTINE_SUSPENDED
        when (intState) {
            0 -> {
                sse.c(result)
                val pager = first as sd6
                // 以起始年份为基准的月份序号
                val page = (intValue - (second as un5).a) * 12 + (third as g41).b - 1
                intState = 1
                // For example, with intValue 2 greater than un5.a and g41.b of 5, page is 2 * 12 +
                // 5 - 1 = 28; the base year with b of 1 gives page 0.
                if (sd6.j(pager, page, this) === suspended) {
                    return suspended
                }
            }
            1 -> sse.c(result)
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * intValue is the label: 0 clears memory and queries tasks, 1 gets that list, 2 continues the
     * system-download loop, 3 follows the record-DAO call, 4 follows the final task-DAO call.
     */
    private fun clearAllTasks(result: Any?): Any? { // clearAllTasks
        val manager = third as DownloadManager
        val suspended = g92.COROUTINE_SUSPENDED
        val label = intValue
        // Label 4 skips every step, and label 3 skips straight to the last task-DAO call, so a
        // resumed run never repeats earlier work.
        if (label != 4) {
            if (label != 3) {
                val iterator: Iterator<*>
                val owner: DownloadManager
                val savedInt: Int
                when (label) {
                    0 -> {
                        sse.c(result)
                        Log.d("DownloadManager", "Clearing all tasks from database")
                        val activeJobs = manager.activeJobs
                        val pendingJobs = manager.pendingJobs
                        val taskChannels = manager.taskChannels
                        val taskHandles = manager.taskHandles
                        // Each active job gets d(null), and its handle is looked up by the same
                        // key; a job without a handle just skips that call.
                        for (entry in activeJobs.entries) {
                            val key = entry.key as String
                            (entry.value as zt5).d(null)
                            val handle = taskHandles[key] as bfb?
                            if (handle != null) {
                                handle.d()
                            }
                        }
                        // The maps are cleared only after the loops over them, so each loop sees
                        // every entry first.
                        manager.activeJobs.clear()
                        manager.taskStates.clear()
                        for (channel in taskChannels.values) {
                            (channel as gi9).d()
                        }
                        taskChannels.clear()
                        manager.taskProgress.clear()
                        manager.taskSpeeds.clear()
                        for (job in pendingJobs.values) {
                            (job as zt5).d(null)
                        }
                        pendingJobs.clear()
                        (manager.progressCache.map as ConcurrentHashMap<*, *>).clear()
                        // Removes every in-memory record, including the byte total, before the
                        // database work, so nothing in memory still points at a removed task.
                        manager.totalBytes.set(0L)
                        taskHandles.clear()
                        manager.taskErrors.clear()
                        val taskDao = manager.database.downloadTaskDao()
                        intValue = 1
                        // Fetches the stored tasks; the result either comes back here directly or
                        // arrives at label 1 as result.
                        val tasks = u0f.c(this, taskDao.db, TaskDaoOperation(25), true, false)
                        if (tasks === suspended) {
                            return suspended
                        }
                        iterator = (tasks as List<*>).iterator()
                        owner = manager
                        savedInt = 0
                    }
                    1 -> {
                        sse.c(result)
                        iterator = (result as List<*>).iterator()
                        owner = manager
                        savedInt = 0
                    }
                    // Label 2 restores the iterator and owner saved before cancelSystemDownload
                    // suspended, so the loop goes on with the next task rather than querying
                    // again.
                    2 -> {
                        savedInt = intState
                        iterator = second as Iterator<*>
                        owner = first as DownloadManager
                        sse.c(result)
                    }
                    else -> {
                        sdb.g("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // 系统下载的任务需要单独取消
                while (iterator.hasNext()) {
                    val task = iterator.next() as DownloadTaskEntity
                    // Only tasks whose parsed options say SYSTEM_DOWNLOAD reach the extra cancel
                    // call; the others are skipped.
                    if (DownloadOptions.parse(task.options).downloadType == DownloadType.SYSTEM_DOWNLOAD) {
                        // Saved before each cancel because a suspension here loses every local.
                        first = owner
                        second = iterator
                        intState = savedInt
                        intValue = 2
                        if (owner.cancelSystemDownload(task.id, this) === suspended) {
                            return suspended
                        }
                    }
                }
                // Runs after the loop has handled every task, then the record and task DAO steps
                // follow in that order.
                manager.downloadQueue.reset()
                val recordDao = manager.database.taskRecordDao()
                // Later labels never read first or second, so their references are dropped here.
                first = null
                second = null
                intValue = 3
                if (u0f.c(this, recordDao.db, RecordDaoOperation(10), false, true) === suspended) {
                    return suspended
                }
            } else {
                sse.c(result)
            }
            val taskDao = manager.database.downloadTaskDao()
            intValue = 4
            if (u0f.c(this, taskDao.db, TaskDaoOperation(23), false, true) === suspended) {
                return suspended
            }
        } else {
            sse.c(result)
        }
        return Log.d("DownloadManager", "All tasks cleared")
    }

    /**
     * intValue is the label and intState keeps the started flag across suspension, and first holds
     * the scope set by create.
     */
    private fun requestPurchase(result: Any?): Any? { // requestPurchase
        // Stays at ik3.a when the response is null or has no purchase list, so the loops below
        // still run.
        var list: List<*> = ik3.a
        val module = second as kw3
        val scope = first as f92
        val suspended = g92.COROUTINE_SUSPENDED
        var started = 0
        val response: Any?
        when (intValue) {
            0 -> {
                sse.c(result)
                try {
                    // If getting the activity throws, started is still 0, and reportPurchaseError
                    // then also emits the error event.
                    val activity: Activity = kw3.g(module)
                    module.i().g = WeakReference(activity)
                    started = 1
                    val request = module.i().A
                    val params = third as ns9
                    first = scope
                    intState = 1
                    intValue = 1
                    // params is the captured ns9; the label and flag are stored first so label 1
                    // can restore started.
                    response = request.invoke(params, this)
                    if (response === suspended) {
                        return suspended
                    }
                } catch (e: Exception) {
                    return reportPurchaseError(e, started, scope, module)
                }
            }
            1 -> {
                started = intState
                try {
                    sse.c(result)
                    response = result
                } catch (e: Exception) {
                    return reportPurchaseError(e, started, scope, module)
                }
            }
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        try {
            val purchaseResult = response as ps9?
            if (purchaseResult is ps9) {
                val purchases = purchaseResult.a
                if (purchases != null) {
                    list = purchases
                }
            }
            // Builds two lists with the same a() values: one is logged, and the other is handed to
            // the waiting promises.
            val loggedIds = ArrayList<Any?>(kt1.f(list, 10))
            for (item in list) {
                loggedIds.add((item as r29).a())
            }
            xv3.d(loggedIds, "requestPurchase")
            val resolvedIds = ArrayList<Any?>(kt1.f(list, 10))
            for (item in list) {
                resolvedIds.add((item as r29).a())
            }
            val promises = ax8.a
            val buyPromises = promises.get("PROMISE_BUY_ITEM") as CopyOnWriteArrayList<*>?
            if (buyPromises != null) {
                // Every promise stored under PROMISE_BUY_ITEM gets the same ids; a
                // RuntimeException from one is only logged and does not stop the others.
                for (promise in buyPromises) {
                    val pending = promise as xw8
                    try {
                        pending.resolve(resolvedIds)
                    } catch (e: RuntimeException) {
                        xv3.a("Already consumed " + e.message)
                    }
                }
            }
            // The key is removed after resolving, so a later purchase never hits these promises
            // again.
            promises.remove("PROMISE_BUY_ITEM")
        } catch (e: Exception) {
            return reportPurchaseError(e, started, scope, module)
        }
        return Unit
    }

    /**
     * Builds the error map, rejects every pending buy promise, and only rethrows when the error is
     * a CancellationException.
     */
    private fun reportPurchaseError(error: Exception, started: Int, scope: f92, module: kw3): Any? {
        xv3.b("requestPurchase", error)
        var code = "purchase-error"
        val errorMap: Map<*, *>
        if (error is c48) {
            // c48 errors supply their own map from c(); an x38 adds its productId, and any other
            // c48 adds jk3.a.
            errorMap = zu6.h(error.c(), if (error is x38) wf0.q("productId", error.d) else jk3.a)
        } else {
            val message = error.message
            // For other exceptions the message falls back to "Purchase failed" when the exception
            // has no message.
            errorMap = zu6.f(Pair("code", "purchase-error"), Pair("message", message ?: "Purchase failed"), Pair("platform", "android"))
        }
        // A map without a String code keeps the default "purchase-error".
        val rawCode = errorMap["code"]
        if (rawCode is String) {
            code = rawCode
        }
        val errorJson = "OPENIAP_ERROR_JSON:" + JSONObject(errorMap)
        val cancelled = error is CancellationException
        val emitError = c5(scope, module, errorMap)
        // 购买流程尚未开始时才单独发出错误事件
        if (started == 0 && !cancelled) {
            // For example, a failure while getting the activity (started 0) both emits and
            // rejects, but a failure after the request began only rejects the promises.
            emitError.invoke()
        }
        val promises = ax8.a
        val buyPromises = promises.get("PROMISE_BUY_ITEM") as CopyOnWriteArrayList<*>?
        if (buyPromises != null) {
            for (promise in buyPromises) {
                // Each promise gets the same code and the JSON text with the OPENIAP_ERROR_JSON:
                // prefix.
                vme.c(promise as xw8, code, errorJson)
            }
        }
        promises.remove("PROMISE_BUY_ITEM")
        // Cancellation is passed on after the promises are rejected, so the caller's coroutine
        // still sees it.
        if (cancelled) {
            throw error
        }
        return Unit
    }

    /**
     * intValue is the label, and intState and first keep the include-all flag and params across
     * the fetch.
     */
    private fun loadPurchases(result: Any?): Any? { // loadPurchases
        val suspended = g92.COROUTINE_SUSPENDED
        val includeAll: Int
        val params: i8
        val response: Any?
        when (intValue) {
            0 -> {
                sse.c(result)
                val request = second as t29?
                includeAll = if (request != null) {
                    // A null request always means 0, so the result is filtered.
                    if (cq5.d(request.b, true)) 1 else 0
                } else {
                    0
                }
                // Throws k38.d when k58 has no billing client, before any fetch starts.
                val client: BillingClient = (third as k58).b ?: throw k38.d
                params = (third as k58).n(client)
                val listener = (third as k58).e
                first = params
                intState = includeAll
                intValue = 1
                // The flag and params are saved just above because label 1 resumes with only the
                // fetched list.
                response = f05.f(client, listener, true, this)
                if (response === suspended) {
                    return suspended
                }
            }
            1 -> {
                includeAll = intState
                params = first as i8
                sse.c(result)
                response = result
            }
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val purchases = response as List<*>?
        (third as k58).o(purchases, params)
        if (includeAll != 0) {
            return purchases
        }
        val filtered = ArrayList<Any?>()
        // With filtering, an r29 is dropped only when cq5.d(purchase.i, true) holds; items of any
        // other type are kept.
        for (item in purchases!!) {
            val purchase = item as? r29
            if (purchase == null || !cq5.d(purchase.i, true)) {
                filtered.add(item)
            }
        }
        return filtered
    }

    /**
     * intValue is the label: 0 takes the lock, 1 waits on host.m, 2 returns after that wait; mutex
     * and host are saved in first and second.
     */
    private fun destroyDelegate(result: Any?): Any? { // onDestroy with delayed app loading
        val suspended = g92.COROUTINE_SUSPENDED
        val label = intValue
        var savedInt = 0
        val host: ba9
        val mutex: dq7
        when (label) {
            0, 1 -> {
                if (label == 0) {
                    sse.c(result)
                    host = third as ba9
                    val lock = host.n
                    mutex = lock
                    first = mutex
                    second = host
                    intState = 0
                    intValue = 1
                    // When b(this) does not suspend, control goes straight on to wait on the job
                    // with the lock already held.
                    if (lock.b(this) === suspended) {
                        return suspended
                    }
                } else {
                    savedInt = intState
                    host = second as ba9
                    mutex = first as dq7
                    sse.c(result)
                }
                // From here to the end, each exit, normal or thrown, calls mutex.d(null).
                try {
                    val job = host.m
                    first = mutex
                    second = host
                    intState = savedInt
                    intValue = 2
                    if (job.s(this) === suspended) {
                        return suspended
                    }
                } catch (e: Throwable) {
                    mutex.d(null)
                    throw e
                }
            }
            2 -> {
                host = second as ba9
                mutex = first as dq7
                try {
                    sse.c(result)
                } catch (e: Throwable) {
                    mutex.d(null)
                    throw e
                }
            }
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val loadedApp = try {
            // 只校验监听器类型
            for (listener in host.h as ArrayList<*>) {
                listener as ca9
            }
            // A non-null value decides how strictly onDestroy failures are handled below.
            host.l.value as pcc?
        } catch (e: Throwable) {
            mutex.d(null)
            throw e
        }
        val delegate = host.g
        try {
            // With a loaded app an Exception from onDestroy is logged and swallowed; without one
            // it reaches the outer catch, which calls mutex.d(null) and rethrows.
            if (loadedApp != null) {
                try {
                    delegate.onDestroy()
                } catch (e: Exception) {
                    vpe.a(Log.e(ba9.p, "Exception occurred during onDestroy with delayed app loading", e))
                }
            } else {
                delegate.onDestroy()
            }
        } catch (e: Throwable) {
            mutex.d(null)
            throw e
        }
        mutex.d(null)
        return Unit
    }

    /**
     * Waits on host.m first, so the delegate sees the result only after that job's s call returns.
     */
    private fun dispatchPermissionsResult(result: Any?): Any? { // onRequestPermissionsResult
        val host = first as ba9
        val suspended = g92.COROUTINE_SUSPENDED
        when (intState) {
            0 -> {
                sse.c(result)
                val job = host.m
                intState = 1
                if (job.s(this) === suspended) {
                    return suspended
                }
            }
            1 -> sse.c(result)
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Passes the captured request code, permissions and grant results unchanged.
        host.g.onRequestPermissionsResult(intValue, second as Array<String>, third as IntArray)
        return Unit
    }

    /**
     * Same wait-then-forward order as dispatchPermissionsResult, with its resume label in
     * intState.
     */
    private fun dispatchRequestPermissions(result: Any?): Any? { // requestPermissions
        val host = first as ba9
        val suspended = g92.COROUTINE_SUSPENDED
        when (intState) {
            0 -> {
                sse.c(result)
                val job = host.m
                intState = 1
                if (job.s(this) === suspended) {
                    return suspended
                }
            }
            1 -> sse.c(result)
            else -> {
                sdb.g("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // The captured callback goes to the delegate along with the permissions and request code.
        host.g.requestPermissions(second as Array<String>, intValue, third as dh8)
        return Unit
    }
}
