/*
 * Dispatches one of 13 task and logging commands, chosen by caseId, with the argument array and a
 * promise as inputs. Each branch casts both inputs and null-checks them with getClass(), then logs
 * through the task manager. Mutating commands log at INFO and queries at DEBUG. Most branches then
 * launch a coroutine in the manager's scope and hand it the promise, returning Unit without
 * settling it. Only setLogLevel and setLoggingEnabled change manager fields directly and settle
 * the promise before returning.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TaskCommandInvoker implements Function2 {

  /**
   * Fixed at construction. The values 0 to 11 select the listed cases, and any other value runs
   * the cancelDownloadTask branch.
   */
  public final int caseId;
  public final TaskManager manager;

  public TaskCommandInvoker(TaskManager taskManager, int i) {
    this.caseId = i;
    this.manager = taskManager;
  }

  @Override
  public final Object invoke(Object obj, Object promise0) {
    int i = this.caseId;
    TaskManager taskManager = this.manager;
    LogLevel logLevel = LogLevel.INFO;
    LogLevel logLevel2 = LogLevel.DEBUG;
    switch (i) {
      case 0:
        // cancelUploadFileTask
        Object[] objs = (Object[]) obj;
        Promise promise = (Promise) promise0;
        // getClass() throws NullPointerException for a null argument array or promise, so neither
        // case launches work or logs.
        objs.getClass();
        promise.getClass();
        String taskId = (String) objs[0];
        
        Map ctx = MapOfUtil.of("fileTaskId", taskId);
        taskManager.log(logLevel, "cancelUploadFileTask", "Cancelling upload file task", ctx);
        // The trailing number passed to TaskOperationCoroutine is the only argument that differs
        // between the single-task cases, 6 through 14 in case order, so it tells them apart.
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId, promise, null, 6), 3);
        return Unit.INSTANCE;
        
      case 1:
        // pauseUploadFileTask
        Object[] objs2 = (Object[]) obj;
        Promise promise2 = (Promise) promise0;
        objs2.getClass();
        promise2.getClass();
        String taskId2 = (String) objs2[0];
        
        Map ctx2 = MapOfUtil.of("fileTaskId", taskId2);
        taskManager.log(logLevel, "pauseUploadFileTask", "Pausing upload file task", ctx2);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId2, promise2, null, 7), 3);
        return Unit.INSTANCE;

      case 2:
        // resumeUploadFileTask
        Object[] objs3 = (Object[]) obj;
        Promise promise3 = (Promise) promise0;
        objs3.getClass();
        promise3.getClass();
        String taskId3 = (String) objs3[0];
        
        Map ctx3 = MapOfUtil.of("fileTaskId", taskId3);
        taskManager.log(logLevel, "resumeUploadFileTask", "Resuming upload file task", ctx3);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId3, promise3, null, 8), 3);
        return Unit.INSTANCE;

      case 3:
        // getUploadTask
        Object[] objs4 = (Object[]) obj;
        Promise promise4 = (Promise) promise0;
        objs4.getClass();
        promise4.getClass();
        String taskId4 = (String) objs4[0];
        
        Map ctx4 = MapOfUtil.of("taskId", taskId4);
        // Fetching one task is a read, so it logs at DEBUG, unlike the INFO-level pause, resume
        // and cancel commands.
        taskManager.log(logLevel2, "getUploadTask", "Fetching upload task", ctx4);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId4, promise4, null, 9), 3);
        return Unit.INSTANCE;

      case 4:
        // getUploadFileTasks
        Object[] objs5 = (Object[]) obj;
        Promise promise5 = (Promise) promise0;
        objs5.getClass();
        promise5.getClass();
        // A missing taskId, offset, limit or sortBy key gives a null value in the log context,
        // because Map.get returns null for absent keys.
        Map options = (Map) objs5[0];
        // Log options as context
        Pair[] ctxPairs = new Pair[4];
        ctxPairs[0] = new Pair("taskId", options.get("taskId"));
        ctxPairs[1] = new Pair("offset", options.get("offset"));
        ctxPairs[2] = new Pair("limit", options.get("limit"));
        ctxPairs[3] = new Pair("sortBy", options.get("sortBy"));
        
        Map ctxMap = MapUtils.ofPairs(ctxPairs);
        
        taskManager.log(logLevel2, "getUploadFileTasks", "Fetching upload file tasks", ctxMap);
        // The whole options map, not just the logged fields, goes to the coroutine, so any keys
        // beyond these four still reach it.
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskCommandCoroutine(options, taskManager, promise5, null), 3);
        return Unit.INSTANCE;

      case 5:
        // setUploadGlobalConcurrency
        Object[] objs6 = (Object[]) obj;
        Promise promise6 = (Promise) promise0;
        objs6.getClass();
        promise6.getClass();
        // intValue truncates a fractional number, so a value of 2.7 sets concurrency to 2.
        int maxConcurrency = ((Number) objs6[0]).intValue();
        
        Map ctx5 = PairMapUtil.fromPair(new Pair("maxConcurrency", maxConcurrency));
        taskManager.log(logLevel, "setUploadGlobalConcurrency", "Setting upload global concurrency", ctx5);
        CoroutineLauncher.launch(taskManager.scope, null, null, new ConcurrencyCoroutine(taskManager, maxConcurrency, promise6, null, 1), 3);
        return Unit.INSTANCE;

      case 6:
        // retryFailedUploadFileTasks
        Object[] objs7 = (Object[]) obj;
        Promise promise7 = (Promise) promise0;
        objs7.getClass();
        promise7.getClass();
        String taskId5 = (String) objs7[0];
        
        Map ctx6 = MapOfUtil.of("taskId", taskId5);
        taskManager.log(logLevel, "retryFailedUploadFileTasks", "Retrying failed upload files", ctx6);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId5, promise7, null, 10), 3);
        return Unit.INSTANCE;

      case 7:
        // restartUploadingFileTasks
        Object[] objs8 = (Object[]) obj;
        Promise promise8 = (Promise) promise0;
        objs8.getClass();
        promise8.getClass();
        String taskId6 = (String) objs8[0];
        
        Map ctx7 = MapOfUtil.of("taskId", taskId6);
        taskManager.log(logLevel, "restartUploadingFileTasks", "Restarting uploading files", ctx7);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId6, promise8, null, 11), 3);
        return Unit.INSTANCE;

      case 8:
        // setLogLevel
        Object[] objs9 = (Object[]) obj;
        Promise promise9 = (Promise) promise0;
        objs9.getClass();
        promise9.getClass();
        String levelName = (String) objs9[0];
        
        LogLevel newLevel = null;
        // Names are compared case-insensitively and the first match wins, so an input of debug
        // selects DEBUG.
        for (LogLevel level : LogLevel.values()) {
            if (KotlinStringUtils.equalsIgnoreCase(level.name(), levelName, true)) {
                newLevel = level;
                break;
            }
        }
        
        if (newLevel != null) {
            // The new level is stored before the confirmation is logged, so that log call runs
            // under the new setting.
            taskManager.logLevel = newLevel;
            taskManager.log(logLevel2, "setLogLevel", "Log level changed", MapOfUtil.of("level", levelName));
            promise9.resolve((Object) null);
        } else {
            // An unmatched name, including an empty string, rejects with code INVALID_LEVEL and
            // leaves the level unchanged.
            promise9.reject("INVALID_LEVEL", MessageFormatter.format("Invalid log level: ", levelName, ". Valid values: error, warn, info, debug"), null);
        }
        return Unit.INSTANCE;

      case 9:
        // pauseDownloadTask
        Object[] objs10 = (Object[]) obj;
        Promise promise10 = (Promise) promise0;
        objs10.getClass();
        promise10.getClass();
        String taskId7 = (String) objs10[0];
        
        Map ctx8 = MapOfUtil.of("taskId", taskId7);
        taskManager.log(logLevel, "pauseDownloadTask", "Pausing download task", ctx8);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId7, promise10, null, 12), 3);
        return Unit.INSTANCE;

      case 10:
        // setLoggingEnabled
        Object[] objs11 = (Object[]) obj;
        Promise promise11 = (Promise) promise0;
        objs11.getClass();
        promise11.getClass();
        // The flag is stored before it is tested. Unboxing a null Boolean throws
        // NullPointerException before anything is set.
        boolean enabled = taskManager.loggingEnabled = (Boolean) objs11[0];
        // Only enabling is logged. Disabling resolves silently.
        if (enabled) {
            taskManager.log(logLevel2, "setLoggingEnabled", "Logging enabled", null);
        }
        promise11.resolve((Object) null);
        return Unit.INSTANCE;

      case 11:
        // resumeDownloadTask
        Object[] objs12 = (Object[]) obj;
        Promise promise12 = (Promise) promise0;
        objs12.getClass();
        promise12.getClass();
        String taskId8 = (String) objs12[0];
        
        Map ctx9 = MapOfUtil.of("taskId", taskId8);
        taskManager.log(logLevel, "resumeDownloadTask", "Resuming download task", ctx9);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId8, promise12, null, 13), 3);
        return Unit.INSTANCE;
        
      default:
        // cancelDownloadTask
        Object[] objs13 = (Object[]) obj;
        Promise promise13 = (Promise) promise0;
        objs13.getClass();
        promise13.getClass();
        String taskId9 = (String) objs13[0];
        
        Map ctx10 = MapOfUtil.of("taskId", taskId9);
        taskManager.log(logLevel, "cancelDownloadTask", "Cancelling download task", ctx10);
        CoroutineLauncher.launch(taskManager.scope, null, null, new TaskOperationCoroutine(taskManager, taskId9, promise13, null, 14), 3);
        return Unit.INSTANCE;
    }
  }
}
