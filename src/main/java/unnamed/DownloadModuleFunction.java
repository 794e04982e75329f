/*
 * Implements the bodies of promise-based module functions for download and upload tasks in a
 * single Function1, with kind choosing the body. Every body takes an argument array whose first
 * element is the Promise and logs through the shared TaskManager. It then either settles the
 * promise at once or hands it to a BulkTaskActionRunner launched on the TaskManager's coroutine
 * scope, which settles it later. The runner's action code does not always equal kind: kinds 10,
 * 11, 12 and 15 pass 11, 9, 10 and 0.
 */
package unnamed;

import android.os.Environment;

import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DownloadModuleFunction implements Function1 {

    /**
     * Selects the body in invoke: values 0 to 15 each have a case, and any other value runs the
     * download global concurrency body.
     */
    public final int kind;
    /**
     * Supplies logging, the coroutine scope, the log settings and the managers that the bodies
     * read.
     */
    public final TaskManager taskManager;

    public DownloadModuleFunction(TaskManager taskManager, int kind) {
        this.kind = kind;
        this.taskManager = taskManager;
    }

    // Each kind backs one module function; the first argument is the promise
    @Override
    public final Object invoke(Object args) {
        switch (kind) {
            // Runs synchronously: resolves with the absolute path of the public Downloads
            // directory, or rejects with DIRECTORY_ERROR if getting the path throws.
            case 0: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                DebugLogger level = DebugLogger.DEBUG;
                taskManager.log(level, "getDownloadDirectory", "Getting download directory", null);
                try {
                    String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath();
                    taskManager.log(level, "getDownloadDirectory", "Download directory",
                            PairMapUtil.mapOf(new Pair<>("path", absolutePath)));
                    promise.resolve(absolutePath);
                } catch (Exception e) {
                    taskManager.log(DebugLogger.ERROR, "getDownloadDirectory", "Failed to get download directory",
                            MapOfUtil.mapOf("error", e.getMessage()));
                    promise.reject("DIRECTORY_ERROR", e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            // The promise is not settled here; the runner launched with action 1 resolves or
            // rejects it later, so invoke returns the launch result instead of Unit.
            case 1: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "pauseAllDownloadTasks", "Pausing all download tasks", null);
                // Every launched body passes null, null and 3 around the runner, so launched
                // bodies differ only in the runner's action code.
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 1), 3);
            }
            case 2: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "resumeAllDownloadTasks", "Resuming all download tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 2), 3);
            }
            case 3: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "cancelAllDownloadTasks", "Cancelling all download tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 3), 3);
            }
            // This body and kind 12, the two that clear tasks from the database, are the only ones
            // logged at WARN.
            case 4: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.WARN, "clearAllDownloadTasks", "Clearing all download tasks from database", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 4), 3);
            }
            case 5: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.DEBUG, "getAllUploadTasks", "Fetching all upload tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 5), 3);
            }
            case 6: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "pauseAllUploadTasks", "Pausing all upload tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 6), 3);
            }
            case 7: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "resumeAllUploadTasks", "Resuming all upload tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 7), 3);
            }
            case 8: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "cancelAllUploadTasks", "Cancelling all upload tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 8), 3);
            }
            // Answers synchronously by resolving with concurrencyLimit2 of the UploadManager held
            // by the TaskManager's eventSender. Unlike the download counterpart in the default
            // branch, it has no try block, so an exception from the lookup or cast reaches the
            // caller instead of rejecting the promise.
            case 9: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                DebugLogger level = DebugLogger.DEBUG;
                taskManager.log(level, "getUploadGlobalConcurrency", "Getting upload global concurrency", null);
                int concurrency = ((UploadManager) this.taskManager.eventSender.getValue()).concurrencyLimit2;
                this.taskManager.log(level, "getUploadGlobalConcurrency", "Current upload concurrency",
                        PairMapUtil.mapOf(new Pair<>("concurrency", (Integer) concurrency)));
                promise.resolve(concurrency);
                return Unit.INSTANCE;
            }
            // Fetching all download tasks uses runner action 11, not 10.
            case 10: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.DEBUG, "getAllDownloadTasks", "Fetching all download tasks", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 11), 3);
            }
            // Retrying failed uploads uses runner action 9.
            case 11: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "retryAllFailedUploadFileTasks", "Retrying all failed upload files", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 9), 3);
            }
            // Clearing upload tasks uses runner action 10.
            case 12: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.WARN, "clearAllUploadTasks", "Clearing all upload tasks from database", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 10), 3);
            }
            // Resolves with the log level's enum name lowercased under Locale.ROOT, so the result
            // does not depend on the device locale; for example, a constant named DEBUG yields
            // debug.
            case 13: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                String lowerCase = this.taskManager.logLevel.name().toLowerCase(Locale.ROOT);
                promise.resolve(lowerCase);
                return Unit.INSTANCE;
            }
            // Resolves with the loggingEnabled flag directly and, like kind 13, logs nothing
            // first.
            case 14: {
                final Object[] it = (Object[]) args;
                ((Promise) it[0]).resolve(this.taskManager.loggingEnabled);
                return Unit.INSTANCE;
            }
            // Retrying failed downloads uses runner action 0.
            case 15: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                taskManager.log(DebugLogger.INFO, "retryAllFailedDownloadFileTasks", "Retrying all failed download files", null);
                return CoroutineLauncher.launch(taskManager.coroutineScope, null, null,
                        new BulkTaskActionRunner(taskManager, promise, null, 0), 3);
            }
            // Reached for every kind outside 0 to 15; reports the download global concurrency, or
            // rejects with CONCURRENCY_ERROR on failure.
            default: {
                final Object[] it = (Object[]) args;
                final Promise promise = (Promise) it[0];
                TaskManager taskManager = this.taskManager;
                DebugLogger level = DebugLogger.DEBUG;
                taskManager.log(level, "getGlobalConcurrency", "Getting download global concurrency", null);
                try {
                    // The value read below is static, but this body first requires the
                    // TaskManager's manager to be set. When it is null the helper is called, and
                    // if the helper returns, throw null raises NullPointerException, which the
                    // catch below turns into a rejection.
                    if (taskManager.manager == null) {
                        ObjectsUtil.throwUninitialized("manager");
                        throw null;
                    }
                    // Read from DownloadConfig's static field rather than from the manager
                    // instance checked above.
                    int concurrency = DownloadConfig.globalConcurrency;
                    taskManager.log(level, "getGlobalConcurrency", "Current download concurrency",
                            PairMapUtil.mapOf(new Pair<>("concurrency", (Integer) concurrency)));
                    promise.resolve(concurrency);
                } catch (Exception e) {
                    taskManager.log(DebugLogger.ERROR, "getGlobalConcurrency", "Failed to get concurrency",
                            MapOfUtil.mapOf("error", e.getMessage()));
                    promise.reject("CONCURRENCY_ERROR", e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
