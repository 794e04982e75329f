/*
 * Runs one backup operation per instance, chosen by the integer label. Each branch reads its
 * inputs from the args map and calls a collaborator reached through store: the backup database,
 * the asset scanner, local storage or the upload client. It then resolves the shared promise with
 * a list, a map or null, or rejects it with an error code particular to that operation. invoke
 * first calls create to copy the handler with the same args, store, promise and label but a new
 * continuation, then runs invokeSuspend on the copy with Unit as the outcome. Each branch returns
 * Unit.INSTANCE directly, with no suspension point.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Implements Function2 so the handler can be called with a coroutine scope and a continuation,
 * which invoke casts before use.
 */
public final class BackupCallHandler extends SuspendLambdaBase implements Function2 {

    /**
     * Promise for the call; it is resolved or rejected once.
     */
    public final Promise2 result;

    /**
     * Call arguments (e.g. mediaType, limit, offset).
     */
    public final Map args;

    /**
     * Selects which operation this instance runs.
     */
    public final int label;

    /**
     * Owning module, giving access to its storage and database collaborators.
     */
    public final BackupModule store;

    /**
     * Builds the handler for the asset upsert operation. Its label is fixed at 12, which falls to
     * the default branch of both create and invokeSuspend. The parameter order store, args,
     * promise sets this overload apart from the other two.
     */
    public BackupCallHandler(
            final BackupModule store,
            final Map args,
            final Promise2 result,
            final Continuation continuation) {
        super(2, continuation);
        this.label = 12;
        this.store = store;
        this.args = args;
        this.result = result;
    }

    /**
     * General constructor. create uses it for labels 0 to 4 and 6 to 11, passing the label through
     * so that the copy runs the same branch.
     */
    public BackupCallHandler(
            final Map args,
            final BackupModule store,
            final Promise2 result,
            final Continuation continuation,
            final int label) {
        super(2, continuation);
        this.label = label;
        this.args = args;
        this.store = store;
        this.result = result;
    }

    /**
     * Builds the handler for listing deleted assets, with the label fixed at 5. The parameter
     * order args, promise, store tells it apart from the general constructor.
     */
    public BackupCallHandler(
            final Map args,
            final Promise2 result,
            final BackupModule store,
            final Continuation continuation) {
        super(2, continuation);
        this.label = 5;
        this.args = args;
        this.result = result;
        this.store = store;
    }

    /**
     * Handles label 11. It scans media of the given type through the asset scanner and resolves
     * with each record's map form, or rejects with SCAN_ERROR. Only mediaType is required; if it
     * is missing, the NullPointerException below is caught and becomes a rejection.
     */
    private final Object scanDocuments(final Object outcome) {
        final Promise2 result = this.result;
        final Map args = this.args;
        // This runs before the try block, so a failed outcome is thrown to the caller instead of
        // rejecting the promise.
        ResultUtils.throwOnFailure(outcome);
        try {
            final Object mediaTypeValue = args.get("mediaType");
            if (mediaTypeValue == null) {
                throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
            }

            final String mediaType = (String) mediaTypeValue;
            final Object sinceValue = args.get("since");
            // Optional numbers fall back to defaults when absent or not a Number: since 0, limit
            // 200, offset 0. Other Number types are narrowed, so a limit of 12.7 becomes 12.
            final long since = sinceValue instanceof Number ? ((Number) sinceValue).longValue() : 0L;
            final Object limitValue = args.get("limit");
            final int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 200;
            final Object offsetValue = args.get("offset");
            final int offset = offsetValue instanceof Number ? ((Number) offsetValue).intValue() : 0;
            final Object maxSizeValue = args.get("documentMaxSizeBytes");
            // A missing or non-numeric size limit stays null rather than becoming zero, so the
            // scanner receives null.
            final Long maxSizeBytes = maxSizeValue instanceof Number
                    ? Long.valueOf(((Number) maxSizeValue).longValue())
                    : null;
            final Object mimeTypesValue = args.get("documentAllowedMimeTypes");
            // This stays null when the argument is not a List, while a List holding no strings
            // gives an empty list, so the scanner gets different values for the two cases.
            // Non-string elements are dropped: ["a", 3] yields ["a"].
            ArrayList allowedMimeTypes = null;
            if (mimeTypesValue instanceof List) {
                allowedMimeTypes = new ArrayList<>();
                for (final Object element : (Iterable) mimeTypesValue) {
                    if (element instanceof String) {
                        allowedMimeTypes.add(element);
                    }
                }
            }

            final Object treeUriValue = args.get("documentTreeUri");
            final String documentTreeUri = treeUriValue instanceof String ? (String) treeUriValue : null;
            // An explicit documentTreeUri string wins. Otherwise the value saved under the
            // document_tree_uri preference is used, and that may itself be null.
            final String treeUri = documentTreeUri == null
                    ? store.getPreferences().sharedPreferences.getString("document_tree_uri", null)
                    : documentTreeUri;
            final Iterable assets = (Iterable) ((AssetScanner) store.scanner.getValue())
                    .scan(mediaType, since, limit, offset, allowedMimeTypes, maxSizeBytes, treeUri);
            // The initial capacity is the scanned collection's size when it is a Collection, and
            // 10 otherwise.
            final ArrayList mapped = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(assets, 10));
            for (final AssetRecord asset : (Iterable<AssetRecord>) assets) {
                mapped.add(asset.toMap());
            }

            result.resolveList(mapped);
        } catch (final Exception e) {
            result.reject("SCAN_ERROR", e.getMessage(), e);
        }

        return Unit.INSTANCE;
    }

    /**
     * Copies this handler for a new continuation, keeping args, store, promise and label. Each
     * label group goes through the constructor that reproduces it: label 5 uses the fixed-5
     * constructor, and any label outside 0 to 11 goes to the fixed-12 constructor, that is, the
     * upsert branch.
     */
    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        switch (this.label) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return new BackupCallHandler(this.args, this.store, this.result, continuation, this.label);
            case 5:
                return new BackupCallHandler(this.args, this.result, this.store, continuation);
            default:
                return new BackupCallHandler(this.store, this.args, this.result, continuation);
        }
    }

    @Override
    public final Object invoke(final Object scopeValue, final Object continuationValue) {
        final CoroutineScope scope = (CoroutineScope) scopeValue;
        final Continuation continuation = (Continuation) continuationValue;
        // Runs on a new copy made by create rather than on this instance, and passes Unit as a
        // successful outcome.
        return ((BackupCallHandler) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object outcome) {
        final BackupModule store = this.store;
        final Promise2 result = this.result;
        final Map args = this.args;
        switch (this.label) {
            // Lists pending assets for the required workspaceId, at most limit of them (default
            // 100), and resolves with each record's map form.
            case 0:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final Object limitValue = args.get("limit");
                    final int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 100;
                    final ArrayList assets = ((BackupDatabase) store.device.getValue())
                            .listPendingAssets(limit, workspaceId);
                    final ArrayList mapped = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(assets, 10));
                    for (final AssetRecord asset : (ArrayList<AssetRecord>) assets) {
                        mapped.add(asset.toMap());
                    }

                    result.resolveList(mapped);
                } catch (final Exception e) {
                    result.reject("QUERY_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Resets stalled assets of the workspace and resolves {updated: n}, where n is the
            // count the database returns.
            case 1:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final int updated = ((BackupDatabase) store.device.getValue()).resetStalledAssets(workspaceId);
                    result.resolveMap(PairMapUtil.mapOf(new Pair<>("updated", Integer.valueOf(updated))));
                } catch (final Exception e) {
                    result.reject("RESET_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Sets the status of one asset. workspaceId, assetId and status are required. error
            // may be absent and is then passed on as null. Resolves with null on success.
            case 2:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final Object assetValue = args.get("assetId");
                    if (assetValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String assetId = (String) assetValue;
                    final Object statusValue = args.get("status");
                    if (statusValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String status = (String) statusValue;
                    final String error = (String) args.get("error");
                    ((BackupDatabase) store.device.getValue()).updateAssetStatus(workspaceId, assetId, status, error);
                    result.resolve((Object) null);
                } catch (final Exception e) {
                    result.reject("UPDATE_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            case 3:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final Object assetIdsValue = args.get("assetIds");
                    // A missing or non-list assetIds becomes an empty list, and non-string entries
                    // are dropped, so ["x", 7, "y"] becomes ["x", "y"].
                    List assetIds = EmptyList.INSTANCE;
                    if (assetIdsValue instanceof List) {
                        final ArrayList filtered = new ArrayList<>();
                        assetIds = filtered;
                        for (final Object element : (Iterable) assetIdsValue) {
                            if (element instanceof String) {
                                filtered.add(element);
                            }
                        }
                    }

                    final Object mediaTypeValue = args.get("mediaType");
                    if (mediaTypeValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String mediaType = (String) mediaTypeValue;
                    final Object seenAtValue = args.get("seenAt");
                    if (seenAtValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.Number");
                    }

                    // seenAt is required but may be any Number. A Double such as 1500.9 is
                    // truncated to 1500.
                    final long seenAt = ((Number) seenAtValue).longValue();
                    final int updated = ((BackupDatabase) store.device.getValue())
                            .markAssetsSeen(seenAt, workspaceId, mediaType, assetIds);
                    result.resolveMap(PairMapUtil.mapOf(new Pair<>("updated", Integer.valueOf(updated))));
                } catch (final Exception e) {
                    result.reject("TOUCH_ASSETS_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Passes lastSeenBefore, the workspace and a mediaTypes list to markAssetsDeleted,
            // then resolves {updated: n}. The list is filtered to strings like assetIds above, and
            // is empty when mediaTypes is absent.
            case 4:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final Object lastSeenValue = args.get("lastSeenBefore");
                    if (lastSeenValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.Number");
                    }

                    final long lastSeenBefore = ((Number) lastSeenValue).longValue();
                    final Object mediaTypesValue = args.get("mediaTypes");
                    List mediaTypes = EmptyList.INSTANCE;
                    if (mediaTypesValue instanceof List) {
                        final ArrayList filtered = new ArrayList<>();
                        mediaTypes = filtered;
                        for (final Object element : (Iterable) mediaTypesValue) {
                            if (element instanceof String) {
                                filtered.add(element);
                            }
                        }
                    }

                    final int updated = ((BackupDatabase) store.device.getValue())
                            .markAssetsDeleted(lastSeenBefore, workspaceId, mediaTypes);
                    result.resolveMap(PairMapUtil.mapOf(new Pair<>("updated", Integer.valueOf(updated))));
                } catch (final Exception e) {
                    result.reject("MARK_DELETED_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Lists deleted assets with limit 500 and offset 0 by default. Unlike the other list
            // branches, this one resolves the database result as returned, with no toMap step per
            // record.
            case 5:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    if (workspaceValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String workspaceId = (String) workspaceValue;
                    final Object limitValue = args.get("limit");
                    final int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 500;
                    final Object offsetValue = args.get("offset");
                    final int offset = offsetValue instanceof Number ? ((Number) offsetValue).intValue() : 0;
                    result.resolveList(
                            ((BackupDatabase) store.device.getValue()).listDeletedAssets(limit, offset, workspaceId));
                } catch (final Exception e) {
                    result.reject("DELETED_ASSETS_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Prepares the file behind the required uri through local storage and resolves
            // {filePath, isCached} from the returned pair. A null second element fails on unboxing
            // and is rejected with PREPARE_ERROR.
            case 6:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Pair[] pairs = new Pair[2];
                    final Object uriValue = args.get("uri");
                    if (uriValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String uri = (String) uriValue;
                    final Pair prepared = ((LocalStorage) store.storage.getValue()).prepareFile(uri);
                    final String filePath = (String) prepared.getFirst();
                    final boolean isCached = (Boolean) prepared.getSecond();
                    pairs[0] = new Pair<>("filePath", filePath);
                    pairs[1] = new Pair<>("isCached", isCached);
                    result.resolveMap(MapUtils.mapOf(pairs));
                } catch (final Exception e) {
                    result.reject("PREPARE_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Uploads one chunk and never rejects the promise. Success resolves {success: true}.
            // Both a failure result and a thrown exception resolve {success: false, error:
            // message}, using "Upload failed" when no message exists. filePath, fileSize,
            // uploadUrl, hash and path are required; mimeType may be null.
            case 7: {
                final String fallbackMessage = "Upload failed";
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object filePathValue = args.get("filePath");
                    if (filePathValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String filePath = (String) filePathValue;
                    final Object fileSizeValue = args.get("fileSize");
                    if (fileSizeValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.Number");
                    }

                    final long fileSize = ((Number) fileSizeValue).longValue();
                    final String mimeType = (String) args.get("mimeType");
                    final Object uploadUrlValue = args.get("uploadUrl");
                    if (uploadUrlValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String uploadUrl = (String) uploadUrlValue;
                    final Object hashValue = args.get("hash");
                    if (hashValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String hash = (String) hashValue;
                    final Object pathValue = args.get("path");
                    if (pathValue == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.String");
                    }

                    final String path = (String) pathValue;
                    final Object headersValue = args.get("headers");
                    final Map headers;
                    // Keys and values are converted with String.valueOf, so a value of 5 becomes
                    // "5" and a null value becomes "null". The capacity is at least 16. A headers
                    // argument that is not a map gives an empty map.
                    if (headersValue instanceof Map) {
                        final Set entries = ((Map) headersValue).entrySet();
                        final int capacity = PairMapUtil.mapCapacity(CollectionUtils.collectionSizeOrDefault(entries, 10));
                        headers = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                        for (final Map.Entry entry : (Iterable<Map.Entry>) entries) {
                            headers.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    } else {
                        headers = EmptyMap.INSTANCE;
                    }

                    final Object uploadOutcome = ((UploadClient) store.cache.getValue())
                            .uploadChunk(filePath, fileSize, mimeType, uploadUrl, hash, path, headers);
                    // The upload client reports failure through its return value. Only a
                    // ResultFailure counts as failure, and any other value counts as success.
                    if (!(uploadOutcome instanceof ResultFailure)) {
                        result.resolveMap(PairMapUtil.mapOf(new Pair<>("success", Boolean.TRUE)));
                    } else {
                        final Pair success = new Pair<>("success", Boolean.FALSE);
                        final Throwable error = ResultHelpers.exceptionOrNull(uploadOutcome);
                        String message;
                        // Uses the fixed message when the failure carries no exception or the
                        // exception has no message.
                        if (error == null || (message = error.getMessage()) == null) {
                            message = "Upload failed";
                        }

                        result.resolveMap(MapUtils.mapOf(success, new Pair<>("error", message)));
                    }
                } catch (final Exception e) {
                    final Pair success = new Pair<>("success", Boolean.FALSE);
                    final String message = e.getMessage();
                    result.resolveMap(MapUtils.mapOf(success, new Pair<>("error", message != null ? message : fallbackMessage)));
                }

                return Unit.INSTANCE;
            }
            // Lists backup runs, at most limit (default 50) from offset (default 0). Here a
            // missing workspaceId is not an error: it becomes the empty string, and any other
            // value is converted with toString.
            case 8:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    final String workspaceId = workspaceValue != null ? workspaceValue.toString() : "";
                    final Object limitValue = args.get("limit");
                    final int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 50;
                    final Object offsetValue = args.get("offset");
                    final int offset = offsetValue instanceof Number ? ((Number) offsetValue).intValue() : 0;
                    final ArrayList runs = ((BackupDatabase) store.device.getValue()).listRuns(limit, offset, workspaceId);
                    final ArrayList mapped = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(runs, 10));
                    for (final RunRecord run : (ArrayList<RunRecord>) runs) {
                        mapped.add(run.toMap());
                    }

                    result.resolveList(mapped);
                } catch (final Exception e) {
                    result.reject("RUNS_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            case 9:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    final String workspaceId = workspaceValue != null ? workspaceValue.toString() : "";
                    final SQLiteOpenHelper database = (BackupDatabase) store.device.getValue();
                    // Deletes every backup_runs row whose workspace_id matches, directly on the
                    // writable database. A missing workspaceId therefore matches rows whose id is
                    // the empty string. Resolves with null.
                    database.getWritableDatabase().delete("backup_runs", "workspace_id = ?", new String[]{workspaceId});
                    result.resolve((Object) null);
                } catch (final Exception e) {
                    result.reject("CLEAR_RUNS_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            // Lists failed assets, at most limit (default 50), using the same empty-string
            // fallback for workspaceId.
            case 10:
                ResultUtils.throwOnFailure(outcome);

                try {
                    final Object workspaceValue = args.get("workspaceId");
                    final String workspaceId = workspaceValue != null ? workspaceValue.toString() : "";
                    final Object limitValue = args.get("limit");
                    final int limit = limitValue instanceof Number ? ((Number) limitValue).intValue() : 50;
                    final ArrayList assets = ((BackupDatabase) store.device.getValue()).listFailedAssets(limit, workspaceId);
                    final ArrayList mapped = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(assets, 10));
                    for (final AssetRecord asset : (ArrayList<AssetRecord>) assets) {
                        mapped.add(asset.toMap());
                    }

                    result.resolveList(mapped);
                } catch (final Exception e) {
                    result.reject("FAILED_ASSETS_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
            case 11:
                // The document scan lives in its own method, and its Unit result is returned
                // directly.
                return scanDocuments(outcome);
            default:
                // Upserts assets for the workspace. The trimmed workspaceId must be non-null, or
                // an IllegalArgumentException rejects with UPSERT_ERROR. parseAssets splits the
                // input into usable assets and a count of skipped entries.
                ResultUtils.throwOnFailure(outcome);

                try {
                    final String workspaceId = BackupModule.toTrimmedString(args.get("workspaceId"));
                    if (workspaceId == null) {
                        throw new IllegalArgumentException("workspaceId is required");
                    }

                    final AssetScanResult parsed = BackupModule.parseAssets(store, args.get("assets"));
                    final int skipped = parsed.skipped;
                    final ArrayList assets = parsed.assets;
                    // With nothing to store, this resolves {inserted: 0, updated: 0, skipped}
                    // without touching the database. For example, three unusable entries give
                    // skipped 3.
                    if (assets.isEmpty()) {
                        final Pair[] counts = new Pair[3];
                        counts[0] = new Pair<>("inserted", Integer.valueOf(0));
                        counts[1] = new Pair<>("updated", Integer.valueOf(0));
                        counts[2] = new Pair<>("skipped", Integer.valueOf(skipped));
                        result.resolveMap(MapUtils.mapOf(counts));
                        return Unit.INSTANCE;
                    }

                    final Pair[] counts = new Pair[3];
                    // Passes the current time in milliseconds along with the batch. The returned
                    // pair is read as inserted first and updated second, and these join skipped in
                    // the resolved counts.
                    final Pair upserted = ((BackupDatabase) store.device.getValue())
                            .upsertAssets(System.currentTimeMillis(), workspaceId, assets);
                    final int inserted = ((Number) upserted.getFirst()).intValue();
                    final int updated = ((Number) upserted.getSecond()).intValue();
                    counts[0] = new Pair<>("inserted", Integer.valueOf(inserted));
                    counts[1] = new Pair<>("updated", Integer.valueOf(updated));
                    counts[2] = new Pair<>("skipped", Integer.valueOf(skipped));
                    result.resolveMap(MapUtils.mapOf(counts));
                } catch (final Exception e) {
                    result.reject("UPSERT_ERROR", e.getMessage(), e);
                }

                return Unit.INSTANCE;
        }
    }

}
