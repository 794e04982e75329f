/*
 * Routes calls of a task-management module to a shared TaskManager, using a kind code fixed at
 * construction. Most kinds log through the manager and then launch a coroutine on manager.scope,
 * handing the promise to a BulkTaskActionRunner, TaskOperationCoroutine, TaskRequestCoroutine,
 * GlobalConcurrencyCoroutine or TaskCreationCoroutine. invoke therefore returns Unit before that
 * work finishes, and settling the promise is left to the coroutine. A few kinds read state and
 * settle the promise at once, and kind 0 forwards a Bundle as an event instead. The integer given
 * to each coroutine picks its operation in that coroutine's own numbering, which differs from the
 * kind number.
 */
package unnamed;

import android.os.Bundle;
import android.os.Environment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MediaTaskHandler implements Function2 {
    /**
     * Fixed for the life of the instance, so one handler object is needed per module function. Any
     * value not matched by a case falls to the cancel-upload default.
     */
    public final int kind;
    public final TaskManager manager;

    public MediaTaskHandler(TaskManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    // Each kind is one module function; the first argument holds its parameters, the second its promise.
    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            // Kind 0 takes an event name and a Bundle rather than a promise. It copies the Bundle
            // into a LinkedHashMap so the event map keeps the bundle's key iteration order, with
            // values as returned by Bundle.get.
            case 0: {
                String eventName = (String) o;
                Bundle bundle = (Bundle) o1;
                Map<String, Object> map = new LinkedHashMap<>();
                for (String key : bundle.keySet()) {
                    map.put(key, bundle.get(key));
                }
                manager.sendEvent(eventName, map);
                return Unit.INSTANCE;
            }
            // Resolved synchronously with the path of the public Downloads directory. Any
            // exception is logged at ERROR and becomes a rejection with code DIRECTORY_ERROR and
            // the exception message.
            case 1: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.DEBUG, "getDownloadDirectory", "Getting download directory", null);
                try {
                    String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    manager.log(LogLevel.DEBUG, "getDownloadDirectory", "Download directory", PairMapUtil.ofPairs(new Pair<>("path", absolutePath)));
                    promise.resolve(absolutePath);
                } catch (Exception e) {
                    manager.log(LogLevel.ERROR, "getDownloadDirectory", "Failed to get download directory", MapOfUtil.ofPair("error", e.getMessage()));
                    promise.reject("DIRECTORY_ERROR", e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            // The bulk pause, resume, cancel, fetch and clear kinds all follow this shape: log,
            // launch on manager.scope with a runner code, and return at once. Example: this kind
            // passes code 1, resumeAllDownloadTasks passes 2, and getAllDownloadTasks passes 11.
            case 2: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "pauseAllDownloadTasks", "Pausing all download tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 1), 3);
                return Unit.INSTANCE;
            }
            case 3: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "resumeAllDownloadTasks", "Resuming all download tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 2), 3);
                return Unit.INSTANCE;
            }
            case 4: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "cancelAllDownloadTasks", "Cancelling all download tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 5: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.DEBUG, "getAllDownloadTasks", "Fetching all download tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 11), 3);
                return Unit.INSTANCE;
            }
            // The clear operations log at WARN rather than INFO.
            case 6: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.WARN, "clearAllDownloadTasks", "Clearing all download tasks from database", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 4), 3);
                return Unit.INSTANCE;
            }
            case 7: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.DEBUG, "getAllUploadTasks", "Fetching all upload tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 5), 3);
                return Unit.INSTANCE;
            }
            case 8: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "pauseAllUploadTasks", "Pausing all upload tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 6), 3);
                return Unit.INSTANCE;
            }
            case 9: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "resumeAllUploadTasks", "Resuming all upload tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 7), 3);
                return Unit.INSTANCE;
            }
            case 10: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "cancelAllUploadTasks", "Cancelling all upload tasks", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 8), 3);
                return Unit.INSTANCE;
            }
            // Answered synchronously, with no coroutine, from the concurrencyLimit2 field of the
            // EventSender held by manager.eventSender.
            case 11: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.DEBUG, "getUploadGlobalConcurrency", "Getting upload global concurrency", null);
                int i = ((EventSender) manager.eventSender.getValue()).concurrencyLimit2;
                manager.log(LogLevel.DEBUG, "getUploadGlobalConcurrency", "Current upload concurrency", PairMapUtil.ofPairs(new Pair<>("concurrency", Integer.valueOf(i))));
                promise.resolveInt(i);
                return Unit.INSTANCE;
            }
            case 12: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "retryAllFailedUploadFileTasks", "Retrying all failed upload files", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 9), 3);
                return Unit.INSTANCE;
            }
            case 13: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.WARN, "clearAllUploadTasks", "Clearing all upload tasks from database", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 10), 3);
                return Unit.INSTANCE;
            }
            // Locale.ROOT keeps the lowercasing independent of the device locale, so a level named
            // DEBUG resolves as "debug" everywhere.
            case 14: {
                Promise promise = (Promise) o1;
                promise.resolve(manager.logLevel.name().toLowerCase(Locale.ROOT));
                return Unit.INSTANCE;
            }
            // Resolves with the manager's loggingEnabled flag as it stands at call time.
            case 15: {
                Promise promise = (Promise) o1;
                promise.resolveBoolean(manager.loggingEnabled);
                return Unit.INSTANCE;
            }
            // The download retry-all uses runner code 0, while the upload retry-all uses 9.
            case 16: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.INFO, "retryAllFailedDownloadFileTasks", "Retrying all failed download files", null);
                CoroutineLauncher.launch(manager.scope, null, null, new BulkTaskActionRunner(manager, promise, null, 0), 3);
                return Unit.INSTANCE;
            }
            // The manager.manager check only guards initialisation; the value reported is the
            // static DownloadSettings.concurrency. Exceptions raised inside the try are logged at
            // ERROR and rejected with code CONCURRENCY_ERROR.
            case 17: {
                Promise promise = (Promise) o1;
                manager.log(LogLevel.DEBUG, "getGlobalConcurrency", "Getting download global concurrency", null);
                try {
                    // throw null ends this branch even if throwUninitialized returns, so the
                    // concurrency is never read with an uninitialised manager.
                    if (manager.manager == null) {
                        LateinitChecks.throwUninitialized("manager");
                        throw null;
                    }
                    int intValue = DownloadSettings.concurrency;
                    manager.log(LogLevel.DEBUG, "getGlobalConcurrency", "Current download concurrency", PairMapUtil.ofPairs(new Pair<>("concurrency", Integer.valueOf(intValue))));
                    promise.resolveInt(intValue);
                } catch (Exception e) {
                    manager.log(LogLevel.ERROR, "getGlobalConcurrency", "Failed to get concurrency", MapOfUtil.ofPair("error", e.getMessage()));
                    promise.reject("CONCURRENCY_ERROR", e.getMessage(), e);
                }
                return Unit.INSTANCE;
            }
            // The single-id kinds take args[0] as the task or file-task id. They differ only in
            // their log text and their TaskOperationCoroutine code, which here is 15.
            case 18: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "clearDownloadTask", "Clearing download task record", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 15), 3);
                return Unit.INSTANCE;
            }
            case 19: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "cancelDownloadFileTask", "Cancelling download file task", MapOfUtil.ofPair("fileTaskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 16), 3);
                return Unit.INSTANCE;
            }
            case 20: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.DEBUG, "getDownloadTask", "Fetching download task", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 0), 3);
                return Unit.INSTANCE;
            }
            // Only a String taskId is accepted: a missing key, a null, or a number such as 5 all
            // count as absent and go to ArgumentChecks.fail. This kind logs nothing before
            // launching.
            case 21: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                Map map = (Map) args[0];
                Object taskIdValue = map.get("taskId");
                String taskId;
                if (taskIdValue instanceof String) {
                    taskId = (String) taskIdValue;
                } else {
                    taskId = null;
                }
                if (taskId != null) {
                    CoroutineLauncher.launch(manager.scope, null, null, new TaskRequestCoroutine(taskId, map, manager, promise, null, 3), 3);
                    return Unit.INSTANCE;
                }
                ArgumentChecks.fail("taskId is required");
                return null;
            }
            case 22: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "retryFailedDownloadFileTasks", "Retrying failed download files", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 1), 3);
                return Unit.INSTANCE;
            }
            // args[0] may be any Number, and intValue truncates, so 4.0 and 4.7 both become 4; the
            // coroutine receives the truncated value.
            case 23: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                int intValue = ((Number) args[0]).intValue();
                manager.log(LogLevel.INFO, "setGlobalConcurrency", "Setting download global concurrency", PairMapUtil.ofPairs(new Pair<>("maxConcurrency", Integer.valueOf(intValue))));
                CoroutineLauncher.launch(manager.scope, null, null, new GlobalConcurrencyCoroutine(manager, intValue, promise, null, 0), 3);
                return Unit.INSTANCE;
            }
            case 24: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "restartDownloadingFileTasks", "Restarting downloading files", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 2), 3);
                return Unit.INSTANCE;
            }
            // Logs a summary instead of the parameters themselves. filesCount is null when files
            // is absent or not a List, and hasApiConfig is true only when apiConfig maps to a
            // non-null value. paramsKeys joins the map's keys with commas, for example
            // "folderId,files,apiConfig".
            case 25: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                Map map = (Map) args[0];
                Pair folderId = new Pair<>("folderId", map.get("folderId"));
                Object filesValue = map.get("files");
                List files;
                if (filesValue instanceof List) {
                    files = (List) filesValue;
                } else {
                    files = null;
                }
                Integer filesCount = files != null ? Integer.valueOf(files.size()) : null;
                Pair filesCountPair = new Pair<>("filesCount", filesCount);
                boolean hasApiConfig = map.get("apiConfig") != null;
                Pair[] pairs = new Pair[4];
                pairs[0] = folderId;
                pairs[1] = filesCountPair;
                pairs[2] = new Pair<>("hasApiConfig", Boolean.valueOf(hasApiConfig));
                String paramsKeys = CollectionJoins.joinToString((Iterable) map.keySet(), ",", null, null, null, 62);
                pairs[3] = new Pair<>("paramsKeys", paramsKeys);
                manager.log(LogLevel.INFO, "createUploadTask", "Creating upload task", MapsOfPairs.of(pairs));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskCreationCoroutine(manager, map, promise, null, 0), 3);
                return Unit.INSTANCE;
            }
            case 26: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "pauseUploadTask", "Pausing upload task", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 27: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "resumeUploadTask", "Resuming upload task", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 4), 3);
                return Unit.INSTANCE;
            }
            // The logged name is taskName, falling back to folderName when taskName is absent or
            // null. The full map goes to TaskCreationCoroutine with code 1, while the upload
            // creation path uses 0.
            case 28: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                Map map = (Map) args[0];
                Pair folderId = new Pair<>("folderId", map.get("folderId"));
                Object taskName = map.get("taskName");
                Object name = taskName == null ? map.get("folderName") : taskName;
                manager.log(LogLevel.INFO, "createDownloadTask", "Creating download task", MapsOfPairs.of(folderId, new Pair<>("taskName", name)));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskCreationCoroutine(manager, map, promise, null, 1), 3);
                return Unit.INSTANCE;
            }
            // Catches every kind not listed above, so cancelUploadTask runs for 29 and for any
            // other unmatched value.
            default: {
                Object[] args = (Object[]) o;
                Promise promise = (Promise) o1;
                String str = (String) args[0];
                manager.log(LogLevel.INFO, "cancelUploadTask", "Cancelling upload task", MapOfUtil.ofPair("taskId", str));
                CoroutineLauncher.launch(manager.scope, null, null, new TaskOperationCoroutine(manager, str, promise, null, 5), 3);
                return Unit.INSTANCE;
            }
        }
    }
}
