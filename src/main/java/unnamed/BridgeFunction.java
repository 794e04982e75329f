/*
 * Runs one native bridge operation for a React Native backup module. The operation is picked by a
 * kind number fixed at construction, and invoke receives the raw argument array and a promise.
 * Some cases act on SettingsStore preferences and secure storage at once and resolve the promise
 * themselves. Others launch a task object on the module's coroutine scope and pass it the promise,
 * or build and enqueue work requests for BackupWorker. Cases 2, 5, 27 and 28 first call
 * isPrivacyConsentGranted with the promise and stop when it returns false, and every path returns
 * Unit.INSTANCE.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.telrerio.syncbackup.BackupWorker;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class BridgeFunction implements Function2 {
    /**
     * Selects the switch case: 0 to 28 have their own branches, and any other value falls to the
     * default branch, which stores the API configuration.
     */
    public final int kind;
    /**
     * Supplies the settings store, React context, coroutine scope and lazily created helpers that
     * the cases work through.
     */
    public final CTSyncBackupModule module;

    public BridgeFunction(CTSyncBackupModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final Object invoke(Object rawArgs, Object rawPromise) {
        switch (this.kind) {
            case 0: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                CTSyncBackupModule backupModule = this.module;
                // Only a non-null, non-empty stored URI is handed to the content resolver, so an
                // unset value skips the release call.
                String string = backupModule.getSettingsStore().prefs.getString("document_tree_uri", null);
                if (!(string == null || string.length() == 0)) {
                    try {
                        // Any exception from parsing or releasing is swallowed so that the stored
                        // URI below is still cleared, for example when the grant is already gone.
                        backupModule.getReactContext().getContentResolver().releasePersistableUriPermission(Uri.parse(string), 1);
                    } catch (Exception ignored) {
                    }
                }
                // Cleared after the release attempt whether or not it succeeded, and the promise
                // always resolves null.
                backupModule.getSettingsStore().setDocumentTreeUri(null);
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 1: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                // Getting the value creates the uploader on first use; with no active call nothing
                // is cancelled, and the promise still resolves null.
                ChunkedUploader chunkedUploader = (ChunkedUploader) this.module.cacheLazy.getValue();
                TaskHandle taskHandle = chunkedUploader.activeCall;
                if (taskHandle != null) {
                    taskHandle.cancel();
                }
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 2: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                CTSyncBackupModule backupModule = this.module;
                // When this returns false the case resolves nothing itself, so the promise is left
                // to whatever the check did with it.
                if (CTSyncBackupModule.isPrivacyConsentGranted(backupModule, promise)) {
                    String model = Build.MODEL;
                    // Build.MODEL can be null, in which case the fixed text "Android" is returned
                    // instead.
                    if (model == null) {
                        model = "Android";
                    }
                    promise.resolve(model);
                    break;
                }
                break;
            }
            case 3: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                WorkManagerHelper workManagerHelper = WorkManagerHelper.getInstance(this.module.getReactContext());
                // These two strings are also the work names used when scheduling in cases 27 and
                // 28; the promise resolves without waiting for the cancellations.
                workManagerHelper.cancelByTag("CTSyncBackupWorker");
                workManagerHelper.cancelByTag("CTSyncBackupManualWorker");
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 4: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                CTSyncBackupModule backupModule = this.module;
                // The task receives the promise and settles it itself; this case only starts it
                // and returns at once.
                CoroutineLauncher.launch(backupModule.scope, null, null, new ManualSyncTask(backupModule, promise, null, 4), 3);
                break;
            }
            case 5: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                CTSyncBackupModule backupModule = this.module;
                if (CTSyncBackupModule.isPrivacyConsentGranted(backupModule, promise)) {
                    // Resolves a boolean that the module computes from the React context.
                    promise.resolveBoolean(CTSyncBackupModule.isOnWifi(backupModule, backupModule.getReactContext()));
                    break;
                }
                break;
            }
            case 6: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                promise.resolveMap(this.module.getSettingsStore().getSettingsMap());
                return Unit.INSTANCE;
            }
            case 7: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                SettingsStore settingsStore = this.module.getSettingsStore();
                SharedPreferences prefs = settingsStore.prefs;
                // Removes the JSON written by the default branch, then clears every entry of the
                // secure store's primary preferences, not only particular keys.
                prefs.edit().remove("api_config_json").apply();
                ((SharedPreferences) settingsStore.secureStore.primary).edit().clear().apply();
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 8: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                // This and the other BackupCallHandler cases forward the args[0] options map
                // unchanged and let the handler settle the promise; they differ only in the
                // constructor overload or the trailing number passed.
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(backupModule, options, promise, null), 3);
                return Unit.INSTANCE;
            }
            case 9: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 0), 3);
                return Unit.INSTANCE;
            }
            case 10: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 1), 3);
                break;
            }
            case 11: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 2), 3);
                return Unit.INSTANCE;
            }
            case 12: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                // A missing workspaceId key yields null, which is passed on to getWorkspaceStatus
                // as it is.
                Object workspaceId = ((Map) args[0]).get("workspaceId");
                promise.resolve(this.module.getSettingsStore().getWorkspaceStatus((String) workspaceId));
                return Unit.INSTANCE;
            }
            case 13: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map map = (Map) args[0];
                String workspaceId = (String) map.get("workspaceId");
                Object timestamp = map.get("timestamp");
                // The timestamp must be a Number: an absent key throws NullPointerException and
                // another type throws ClassCastException, and a Double such as 1.7e12 is truncated
                // to a long.
                long longValue = ((Number) timestamp).longValue();
                SettingsStore settingsStore = this.module.getSettingsStore();
                SharedPreferences prefs = settingsStore.prefs;
                SharedPreferences.Editor edit = prefs.edit();
                // The key is the prefix plus the id, for example "ws1" gives "last_scan_ws1", and
                // a null id makes concat throw. apply() writes asynchronously, so the promise
                // resolves before the write reaches disk.
                edit.putLong("last_scan_".concat(workspaceId), longValue).apply();
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 14: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                String workspaceId = (String) ((Map) args[0]).get("workspaceId");
                SettingsStore settingsStore = this.module.getSettingsStore();
                String key = "last_deletion_reconcile_".concat(workspaceId);
                SharedPreferences prefs = settingsStore.prefs;
                // Resolves null rather than 0 when the key was never written, so the caller can
                // tell "never reconciled" apart from a stored 0; the 0L default is never returned.
                promise.resolve(prefs.contains(key) ? Long.valueOf(prefs.getLong(key, 0L)) : null);
                return Unit.INSTANCE;
            }
            case 15: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map map = (Map) args[0];
                String workspaceId = (String) map.get("workspaceId");
                Object timestamp = map.get("timestamp");
                long longValue = ((Number) timestamp).longValue();
                SharedPreferences prefs = this.module.getSettingsStore().prefs;
                // Writes under the same key form that case 14 reads back.
                prefs.edit().putLong("last_deletion_reconcile_".concat(workspaceId), longValue).apply();
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 16: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 3), 3);
                return Unit.INSTANCE;
            }
            case 17: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 4), 3);
                return Unit.INSTANCE;
            }
            case 18: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map settings = (Map) args[0];
                SettingsStore settingsStore = this.module.getSettingsStore();
                // The whole map is serialized and replaces the previous settings_json; nothing is
                // merged with the old value.
                JSONObject jSONObject = new JSONObject(settings);
                SharedPreferences prefs = settingsStore.prefs;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("settings_json", jSONObject.toString()).apply();
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 19: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, promise, backupModule, null), 3);
                return Unit.INSTANCE;
            }
            case 20: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 6), 3);
                break;
            }
            case 21: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                // This ManualSyncTask constructor takes the options map and the promise but no
                // module reference.
                CoroutineLauncher.launch(this.module.scope, null, null, new ManualSyncTask(options, promise, null, 5), 3);
                return Unit.INSTANCE;
            }
            case 22: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 7), 3);
                return Unit.INSTANCE;
            }
            case 23: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Object filePath = ((Map) args[0]).get("filePath");
                ((FileCleanupHelper) this.module.storageLazy.getValue()).delete((String) filePath);
                promise.resolve(null);
                return Unit.INSTANCE;
            }
            case 24: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 8), 3);
                return Unit.INSTANCE;
            }
            case 25: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 9), 3);
                return Unit.INSTANCE;
            }
            case 26: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                CoroutineLauncher.launch(backupModule.scope, null, null, new BackupCallHandler(options, backupModule, promise, null, 10), 3);
                return Unit.INSTANCE;
            }
            case 27: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                if (CTSyncBackupModule.isPrivacyConsentGranted(backupModule, promise)) {
                    Object intervalValue = options.get("intervalMinutes");
                    Number number = (Number) (!(intervalValue instanceof Number) ? null : intervalValue);
                    // A missing or non-Number intervalMinutes defaults to 15, and a fractional
                    // value such as 30.5 becomes 30.
                    long intervalMinutes = number != null ? number.longValue() : 15L;
                    Object wifiValue = options.get("wifiOnly");
                    Boolean bool = (Boolean) (!(wifiValue instanceof Boolean) ? null : wifiValue);
                    // A missing or non-Boolean wifiOnly counts as false.
                    boolean wifiOnly = bool != null ? bool.booleanValue() : false;
                    ReactApplicationContext reactContext = backupModule.getReactContext();
                    Object defaultNetwork = BackupWorkerConfig.instance;
                    LinkedHashSet contentUris = new LinkedHashSet();
                    int networkType = 2;
                    // wifiOnly is the only input that changes the constraints: network code 3
                    // instead of 2.
                    if (wifiOnly) {
                        networkType = 3;
                    }
                    // All other flags are false, both long limits are -1 and the content URI set
                    // is empty.
                    BackupConstraints constraints = new BackupConstraints(new BackupWorkerConfig(null), networkType, false, false, false, false, -1L, -1L, CollectionUtils2.toSet(contentUris));
                    // Clamps the interval up to 15 minutes, so a request for 5 becomes 15.
                    long minutes = Math.max(15L, intervalMinutes);
                    TimeUnit unit = TimeUnit.MINUTES;
                    BaseWorkRequestBuilder builder = new WorkRequestBuilder(1, BackupWorker.class);
                    WorkSpec workSpec = (WorkSpec) builder.workSpec;
                    // The interval in milliseconds is used as the starting flex too, for example
                    // 30 minutes gives 1,800,000.
                    long flexMillis = unit.toMillis(minutes);
                    String tag = WorkSpec.TAG;
                    // Periodic work needs an interval of at least 15 minutes and a flex of at least 5 minutes
                    long intervalMillis = 900000L;
                    // Because minutes was already clamped to at least 15, flexMillis is at least
                    // 900,000 here, so this warning and the two below do not fire on this path.
                    if (flexMillis < 900000L) {
                        WorkLog.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
                    }
                    if (flexMillis >= 900000L) {
                        intervalMillis = flexMillis;
                    }
                    if (flexMillis < 900000L) {
                        flexMillis = 900000L;
                    }
                    if (intervalMillis < 900000L) {
                        WorkLog.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
                    }
                    // With 30 minutes the interval duration is 1,800,000.
                    workSpec.intervalDuration = intervalMillis < 900000L ? 900000L : intervalMillis;
                    if (flexMillis < 300000L) {
                        WorkLog.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
                    }
                    if (flexMillis > workSpec.intervalDuration) {
                        WorkLog.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
                    }
                    // coerceIn(1,800,000, 300,000, 1,800,000) stays 1,800,000, so the flex window
                    // equals the whole interval.
                    workSpec.flexDuration = RangeUtil.coerceIn(flexMillis, 300000L, workSpec.intervalDuration);
                    ((WorkSpec) builder.workSpec).constraints = constraints;
                    builder.backoffCriteriaSet = true;
                    WorkSpec backoffSpec = (WorkSpec) builder.workSpec;
                    backoffSpec.backoffPolicy = 1;
                    // coerceIn(30000, 10000, 18000000) leaves 30,000, so backoff starts at 30
                    // seconds with policy code 1.
                    backoffSpec.backoffDelayDuration = RangeUtil.coerceIn(30000L, 10000L, 18000000L);
                    PeriodicRequest request = (PeriodicRequest) builder.build();
                    WorkManagerHelper workManagerHelper = WorkManagerHelper.getInstance(reactContext);
                    OperationTracer tracer = workManagerHelper.configuration.tracer;
                    // The label pairs the operation with the unique periodic name that case 3
                    // cancels.
                    String label = "enqueueUniquePeriodic_".concat("CTSyncBackupWorker");
                    SerialTaskQueue serialExecutor = ((WorkTaskRunner) workManagerHelper.taskExecutor).serialExecutor;
                    // The enqueue action runs on the serial executor, and the promise resolves
                    // right after launch returns, without waiting on any result.
                    OperationLauncher.launch(tracer, label, serialExecutor, new WorkManagerAction(workManagerHelper, request, 2));
                    promise.resolve(null);
                    break;
                }
                break;
            }
            case 28: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map options = (Map) args[0];
                CTSyncBackupModule backupModule = this.module;
                if (CTSyncBackupModule.isPrivacyConsentGranted(backupModule, promise)) {
                    Object wifiValue = options.get("wifiOnly");
                    Boolean bool = (Boolean) (!(wifiValue instanceof Boolean) ? null : wifiValue);
                    boolean wifiOnly = bool != null ? bool.booleanValue() : false;
                    // The run id is built from the current time in milliseconds and the "manual_"
                    // text, and it is returned to the caller below.
                    String runId = MessageFormatter.format(System.currentTimeMillis(), "manual_");
                    ReactApplicationContext reactContext = backupModule.getReactContext();
                    Object defaultNetwork = BackupWorkerConfig.instance;
                    LinkedHashSet contentUris = new LinkedHashSet();
                    int networkType = 2;
                    if (wifiOnly) {
                        networkType = 3;
                    }
                    BackupConstraints constraints = new BackupConstraints(new BackupWorkerConfig(null), networkType, false, false, false, false, -1L, -1L, CollectionUtils2.toSet(contentUris));
                    // Builder code 0 here, against 1 for the periodic request in case 27.
                    BaseWorkRequestBuilder workRequestBuilder = new WorkRequestBuilder(0, BackupWorker.class);
                    Pair[] pairArr = {new Pair("manual", Boolean.TRUE), new Pair("runId", runId)};
                    WorkDataBuilder workDataBuilder = new WorkDataBuilder(13);
                    // Pairs are stored as (key, value), so put receives the value first and the
                    // key as the second argument, giving input manual=true and runId.
                    for (int index = 0; index < 2; index++) {
                        Pair pair = pairArr[index];
                        workDataBuilder.put(pair.getSecond(), (String) pair.getFirst());
                    }
                    WorkData inputData = workDataBuilder.build();
                    ((WorkSpec) workRequestBuilder.workSpec).input = inputData;
                    WorkSpec workSpec = (WorkSpec) workRequestBuilder.workSpec;
                    // Marked expedited, with out-of-quota policy code 1 as its fallback setting.
                    workSpec.expedited = true;
                    workSpec.outOfQuotaPolicy = 1;
                    workSpec.constraints = constraints;
                    OneTimeRequest request = (OneTimeRequest) workRequestBuilder.build();
                    WorkManagerHelper workManagerHelper = WorkManagerHelper.getInstance(reactContext);
                    List list = CollectionUtils3.singletonList(request);
                    // Enqueued under the name that case 3 cancels, with existing-work code 1, as a
                    // single-request list.
                    new OneTimeWorkEnqueuer(workManagerHelper, "CTSyncBackupManualWorker", 1, list, 0).enqueue();
                    // Returns the run id as a map so the caller can match later results to this
                    // run.
                    promise.resolveMap(PairMapUtil.mapOf(new Pair("runId", runId)));
                    break;
                }
                break;
            }
            default: {
                Object[] args = (Object[]) rawArgs;
                Promise2 promise = (Promise2) rawPromise;
                Map config = (Map) args[0];
                SettingsStore settingsStore = this.module.getSettingsStore();
                // Works on a copy, so removing keys below leaves the caller's map untouched.
                LinkedHashMap linkedHashMap = new LinkedHashMap(config);
                MultiRoleAdapter multiRoleAdapter = settingsStore.secureStore;
                String refreshKey = settingsStore.refreshKey;
                // The refresh token is taken out of the map before it is saved as JSON and goes to
                // secure storage instead; an absent or non-String value stores null.
                Object remove = linkedHashMap.remove("refreshToken");
                multiRoleAdapter.putSecureString(refreshKey, (String) (!(remove instanceof String) ? null : remove));
                Object headersValue = linkedHashMap.get("commonHeaders");
                // A commonHeaders value that is not a Map is treated as absent, which gives an
                // empty header map.
                Map headers = (Map) (!(headersValue instanceof Map) ? null : headersValue);
                Set entries;
                Map headerMap;
                if (headers != null && (entries = headers.entrySet()) != null) {
                    // Header keys and values are stored as strings, null values as ""
                    int capacity = PairMapUtil.mapCapacity(CollectionUtils3.collectionSizeOrDefault(entries, 10));
                    // Never allocates fewer than 16 slots. For example, {"X-Id": 5, "Y": null}
                    // becomes {"X-Id": "5", "Y": ""}.
                    Map converted = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                    for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                        String key = String.valueOf(entry.getKey());
                        Object value = entry.getValue();
                        String text = value != null ? value.toString() : null;
                        if (text == null) {
                            text = "";
                        }
                        converted.put(key, text);
                    }
                    headerMap = new LinkedHashMap(converted);
                } else {
                    headerMap = new LinkedHashMap();
                }
                // Only the exact key "Authorization" is moved to secure storage, and null is
                // stored when it is absent; a differently cased key stays in the map.
                multiRoleAdapter.putSecureString(settingsStore.authKey, (String) headerMap.remove("Authorization"));
                // The string-converted headers replace the original value, without the
                // Authorization entry.
                linkedHashMap.put("commonHeaders", headerMap);
                JSONObject jSONObject = new JSONObject(linkedHashMap);
                SharedPreferences prefs = settingsStore.prefs;
                SharedPreferences.Editor edit = prefs.edit();
                // The stored JSON therefore holds neither the refresh token nor the Authorization
                // header.
                edit.putString("api_config_json", jSONObject.toString()).apply();
                promise.resolve(null);
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
