/*
 * Stores, per workspace, the media assets found by scans and the history of backup runs in two
 * SQLite tables. A scan passes its assets to upsertAssets or markAssetsSeen, which stamp each row
 * with the scan's lastSeenAt. markAssetsDeleted then flags as deleted_local every row of the given
 * media types stamped earlier than that value, so it must run after the stamping calls with the
 * same timestamp. Pending, failed and deleted rows are read back for upload work, and
 * updateAssetStatus and resetStalledAssets move rows between statuses. Runs are opened with
 * insertRun and closed with finishRun under the same run and workspace ids.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class BackupDatabase extends SQLiteOpenHelper {

    /**
     * run_id alone is the key, so a second insertRun with the same id replaces the row; the
     * counters start at 0 and finished_at stays NULL until finishRun.
     */
    private static final String CREATE_RUNS_TABLE = "CREATE TABLE IF NOT EXISTS backup_runs (\n    run_id TEXT PRIMARY KEY,\n    workspace_id TEXT NOT NULL,\n    type TEXT NOT NULL,\n    started_at INTEGER NOT NULL,\n    finished_at INTEGER,\n    scanned INTEGER NOT NULL DEFAULT 0,\n    uploaded INTEGER NOT NULL DEFAULT 0,\n    failed INTEGER NOT NULL DEFAULT 0,\n    status TEXT NOT NULL,\n    error TEXT\n);";

    /**
     * The key pairs asset_id with workspace_id, so one asset id may appear once in each workspace,
     * and every lookup and update below filters on both columns.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS backup_assets (\n    asset_id TEXT NOT NULL,\n    workspace_id TEXT NOT NULL,\n    uri TEXT NOT NULL,\n    file_name TEXT NOT NULL,\n    file_size INTEGER NOT NULL,\n    mime_type TEXT,\n    created_at INTEGER NOT NULL,\n    modified_at INTEGER NOT NULL,\n    media_type TEXT NOT NULL,\n    sync_status TEXT NOT NULL,\n    last_seen_at INTEGER NOT NULL,\n    error TEXT,\n    PRIMARY KEY (asset_id, workspace_id)\n);";

    /**
     * Matches listRuns, which filters by workspace and sorts by started_at descending.
     */
    private static final String INDEX_RUNS_WORKSPACE = "CREATE INDEX IF NOT EXISTS idx_backup_runs_workspace_started\nON backup_runs (workspace_id, started_at DESC);";

    /**
     * Matches the workspace and last_seen_at filter in markAssetsDeleted.
     */
    private static final String INDEX_WORKSPACE_LAST_SEEN = "CREATE INDEX IF NOT EXISTS idx_backup_assets_workspace_last_seen\nON backup_assets (workspace_id, last_seen_at);";

    /**
     * Matches the status lists, which filter by workspace and status and sort by modified_at
     * descending.
     */
    private static final String INDEX_WORKSPACE_STATUS_MODIFIED = "CREATE INDEX IF NOT EXISTS idx_backup_assets_workspace_status_modified\nON backup_assets (workspace_id, sync_status, modified_at DESC);";

    /**
     * Reads the cursor's current row by column name, so the query must return all asset columns;
     * asset_id, uri, file_name and media_type throw NullPointerException when NULL, while
     * mime_type, sync_status and error may be null; workspace_id and last_seen_at are not read.
     */
    public static AssetRecord readAsset(Cursor cursor) {
        return new AssetRecord(Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("asset_id"))),
                Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("uri"))),
                Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("file_name"))),
                cursor.getLong(cursor.getColumnIndexOrThrow("file_size")),
                cursor.getString(cursor.getColumnIndexOrThrow("mime_type")),
                cursor.getLong(cursor.getColumnIndexOrThrow("created_at")),
                cursor.getLong(cursor.getColumnIndexOrThrow("modified_at")),
                Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("media_type"))),
                cursor.getString(cursor.getColumnIndexOrThrow("sync_status")),
                cursor.getString(cursor.getColumnIndexOrThrow("error")));
    }

    /**
     * Sends both failed and uploading rows back to pending and clears their error; returns how
     * many rows changed, 0 when the workspace has none.
     */
    public final int resetStalledAssets(String workspaceId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", "pending");
        contentValues.putNull("error");
        return writableDatabase.update("backup_assets", contentValues, "workspace_id = ? AND sync_status IN ('failed','uploading')", new String[]{workspaceId});
    }

    /**
     * Returns up to limit pending assets, newest modified first; the limit goes to SQLite as the
     * text of the LIMIT clause.
     */
    public final ArrayList<AssetRecord> listPendingAssets(int limit, String workspaceId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<AssetRecord> list = new ArrayList<>();
        Cursor query = readableDatabase.query("backup_assets", null, "workspace_id = ? AND sync_status = 'pending'", new String[]{workspaceId}, null, null, "modified_at DESC", String.valueOf(limit));
        Cursor closeable = query;
        try {
            Cursor cursor = (Cursor) closeable;
            while (cursor.moveToNext()) {
                list.add(readAsset(cursor));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                closeable.close();
            }
        }
        closeable.close();
        return list;
    }

    /**
     * Same as listPendingAssets but for rows whose status is failed.
     */
    public final ArrayList<AssetRecord> listFailedAssets(int limit, String workspaceId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList list = new ArrayList();
        Cursor query = readableDatabase.query("backup_assets", null, "workspace_id = ? AND sync_status = 'failed'", new String[]{workspaceId}, null, null, "modified_at DESC", String.valueOf(limit));
        Cursor closeable = query;
        try {
            Cursor cursor = (Cursor) closeable;
            while (cursor.moveToNext()) {
                list.add(readAsset(cursor));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                closeable.close();
            }
        }
        closeable.close();
        return list;
    }

    /**
     * Returns at most limit assets of the workspace in any status, most recently modified first.
     */
    public final ArrayList<AssetRecord> loadAssets(int limit, String workspaceId) {
        ArrayList<AssetRecord> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("backup_assets", null, "workspace_id = ?", new String[]{workspaceId}, null, null, "modified_at DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                list.add(readAsset(cursor));
            }
        }
        return list;
    }

    /**
     * Pages through deleted_local asset ids in ascending id order, which keeps pages steady
     * between calls; the limit string uses SQLite's "offset,count" form, so offset 100 and limit
     * 50 give "100,50" and return the 101st to 150th ids.
     */
    public final ArrayList<String> listDeletedAssetIds(int limit, int offset, String workspaceId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList list = new ArrayList();
        Cursor cursorQuery = readableDatabase.query("backup_assets", new String[]{"asset_id"}, "workspace_id = ? AND sync_status = 'deleted_local'", new String[]{workspaceId}, null, null, "asset_id ASC", offset + "," + limit);
        Cursor closeable = cursorQuery;
        try {
            Cursor cursor = (Cursor) closeable;
            while (cursor.moveToNext()) {
                // Column 0 is asset_id because the projection holds only that column.
                String assetId = cursor.getString(0);
                Objects.requireNonNull(assetId);
                list.add(assetId);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                closeable.close();
            }
        }
        closeable.close();
        return list;
    }

    /**
     * Opens a run as running; conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a
     * repeated runId deletes the old row and starts it over.
     */
    public final void insertRun(long startedAt, String workspaceId, String runId, String type) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("run_id", runId);
        contentValues.put("workspace_id", workspaceId);
        contentValues.put("type", type);
        contentValues.put("started_at", Long.valueOf(startedAt));
        contentValues.put("status", "running");
        writableDatabase.insertWithOnConflict("backup_runs", null, contentValues, 5);
    }

    /**
     * A run counts as completed only with no error and no failures; for example failed 2 with a
     * null error still gives failed.
     */
    public final void finishRun(String workspaceId, String runId, int scanned, int uploaded, int failed, String error, long finishedAt) {
        String status;
        if (error == null && failed <= 0) {
            status = "completed";
        } else {
            status = "failed";
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("scanned", Integer.valueOf(scanned));
        contentValues.put("uploaded", Integer.valueOf(uploaded));
        contentValues.put("failed", Integer.valueOf(failed));
        contentValues.put("error", error);
        contentValues.put("finished_at", Long.valueOf(finishedAt));
        contentValues.put("status", status);
        // Matches on run and workspace, so a run not opened by insertRun is left untouched and
        // nothing signals it.
        writableDatabase.update("backup_runs", contentValues, "run_id = ? AND workspace_id = ?", new String[]{runId, workspaceId});
    }

    /**
     * Returns up to limit runs, newest started first, skipping offset runs; paging works as in
     * listDeletedAssetIds.
     */
    public final ArrayList<BackupRun> listRuns(int limit, int offset, String workspaceId) throws IOException {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList list = new ArrayList();
        Cursor query = readableDatabase.query("backup_runs", null, "workspace_id = ?", new String[]{workspaceId}, null, null, "started_at DESC", offset + "," + limit);
        Cursor closeable = query;
        try {
            Cursor cursor = (Cursor) closeable;
            while (cursor.moveToNext()) {
                String runId = Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("run_id")));
                // Always equals workspaceId because the query filters on it.
                String runWorkspaceId = Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("workspace_id")));
                String type = Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                long startedAt = cursor.getLong(cursor.getColumnIndexOrThrow("started_at"));
                long finishedAt = cursor.getLong(cursor.getColumnIndexOrThrow("finished_at"));
                int scanned = cursor.getInt(cursor.getColumnIndexOrThrow("scanned"));
                int uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("uploaded"));
                int failed = cursor.getInt(cursor.getColumnIndexOrThrow("failed"));
                String status = Objects.requireNonNull(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                String error = cursor.getString(cursor.getColumnIndexOrThrow("error"));
                list.add(new BackupRun(runId, runWorkspaceId, type, startedAt, finishedAt, scanned, uploaded, failed, status, error));
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                closeable.close();
            }
        }
        closeable.close();
        return list;
    }

    /**
     * Sets the asset's status and replaces its error, so a null error clears the stored one; a
     * missing row changes nothing.
     */
    public final void updateAssetStatus(String workspaceId, String assetId, String status, String error) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", status);
        contentValues.put("error", error);
        writableDatabase.update("backup_assets", contentValues, "asset_id = ? AND workspace_id = ?", new String[]{assetId, workspaceId});
    }

    /**
     * Inserts new scanned assets and refreshes known ones in one transaction.
     * Returns the number of inserted and of updated rows.
     */
    public final Pair<Integer, Integer> upsertAssets(long lastSeenAt, String workspaceId, List<AssetRecord> assets) throws IOException {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Every insert and update of this batch commits together; if any step throws,
        // endTransaction runs without setTransactionSuccessful and all of them roll back.
        writableDatabase.beginTransaction();
        try {
            Iterator iterator = assets.iterator();
            int inserted = 0;
            int updated = 0;
            while (iterator.hasNext()) {
                AssetRecord backupScannedAsset = (AssetRecord) iterator.next();
                String assetId = backupScannedAsset.assetId;
                String mediaType = backupScannedAsset.mediaType;
                long createdAt = backupScannedAsset.createdAt;
                String mimeType = backupScannedAsset.mimeType;
                String fileName = backupScannedAsset.fileName;
                String uri = backupScannedAsset.uri;
                long modifiedAt = backupScannedAsset.modifiedAt;
                long fileSize = backupScannedAsset.fileSize;
                // Looks up the stored row by the full key; at most one row can match.
                Cursor cursorQuery = writableDatabase.query("backup_assets", null, "asset_id = ? AND workspace_id = ?", new String[]{assetId, workspaceId}, null, null, null, "1");
                Cursor closeable = cursorQuery;
                AssetRecord existing;
                try {
                    Cursor cursor = (Cursor) closeable;
                    // An empty cursor yields null, which sends the asset down the insert path.
                    existing = cursor.moveToFirst() ? readAsset(cursor) : null;
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        closeable.close();
                    }
                }
                closeable.close();
                if (existing == null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("asset_id", assetId);
                    contentValues.put("workspace_id", workspaceId);
                    contentValues.put("uri", uri);
                    contentValues.put("file_name", fileName);
                    contentValues.put("file_size", Long.valueOf(fileSize));
                    if (mimeType != null) {
                        contentValues.put("mime_type", mimeType);
                    } else {
                        contentValues.putNull("mime_type");
                    }
                    contentValues.put("created_at", Long.valueOf(createdAt));
                    contentValues.put("modified_at", Long.valueOf(modifiedAt));
                    contentValues.put("media_type", mediaType);
                    // New rows always start as pending, whatever status the passed record holds,
                    // while its error is copied as given.
                    contentValues.put("sync_status", "pending");
                    contentValues.put("last_seen_at", Long.valueOf(lastSeenAt));
                    contentValues.put("error", backupScannedAsset.error);
                    writableDatabase.insert("backup_assets", null, contentValues);
                    inserted++;
                } else {
                    // The asset counts as changed only when its modified time or size differs; a
                    // rename or new uri alone leaves sync_status and error as stored.
                    boolean changed = existing.modifiedAt != modifiedAt || existing.fileSize != fileSize;
                    boolean wasDeleted = Objects.equals(existing.syncStatus, "deleted_local");
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("uri", uri);
                    contentValues2.put("file_name", fileName);
                    contentValues2.put("file_size", Long.valueOf(fileSize));
                    if (mimeType == null) {
                        contentValues2.putNull("mime_type");
                    } else {
                        contentValues2.put("mime_type", mimeType);
                    }
                    contentValues2.put("created_at", Long.valueOf(createdAt));
                    contentValues2.put("modified_at", Long.valueOf(modifiedAt));
                    contentValues2.put("media_type", mediaType);
                    contentValues2.put("last_seen_at", Long.valueOf(lastSeenAt));
                    // A changed or reappeared asset has to be uploaded again.
                    if (changed || wasDeleted) {
                        contentValues2.put("sync_status", "pending");
                        contentValues2.putNull("error");
                    }
                    writableDatabase.update("backup_assets", contentValues2, "asset_id = ? AND workspace_id = ?", new String[]{assetId, workspaceId});
                    // Counts every existing row rewritten, even when none of its values changed.
                    updated++;
                }
            }
            // Marks the commit before returning; the finally block still ends the transaction
            // after the return value is built.
            writableDatabase.setTransactionSuccessful();
            return new Pair<>(Integer.valueOf(inserted), Integer.valueOf(updated));
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Stamps the listed ids of one media type as seen and revives deleted_local rows to pending
     * with no error; returns the number of matched rows.
     */
    public final int markAssetsSeen(long lastSeenAt, String workspaceId, String mediaType, List assetIds) {
        // Returns early because an empty id list would produce an invalid "IN ()" clause.
        if (assetIds.isEmpty()) {
            return 0;
        }
        // SQLite evaluates each SET expression against the row's old values, so the error CASE
        // still sees deleted_local after the status CASE has changed it.
        SQLiteStatement statement = getWritableDatabase().compileStatement(StringsKt.trimIndent("\n            UPDATE backup_assets\n            SET last_seen_at = ?,\n                sync_status = CASE WHEN sync_status = 'deleted_local' THEN 'pending' ELSE sync_status END,\n                error = CASE WHEN sync_status = 'deleted_local' THEN NULL ELSE error END\n            WHERE workspace_id = ? AND media_type = ? AND asset_id IN (" + String.join(",", Collections.nCopies(assetIds.size(), "?")) + ")\n            "));
        int updated;
        try {
            statement.bindLong(1, lastSeenAt);
            statement.bindString(2, workspaceId);
            statement.bindString(3, mediaType);
            int index = 0;
            for (Object obj : assetIds) {
                int next = index + 1;
                // Ids take the placeholders after the three fixed ones; three ids give "?,?,?"
                // bound at positions 4, 5 and 6.
                statement.bindString(index + 4, (String) obj);
                index = next;
            }
            updated = statement.executeUpdateDelete();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                statement.close();
            }
        }
        statement.close();
        return updated;
    }

    /**
     * Flags as deleted_local, with the error cleared, every row of the given media types last seen
     * before lastSeenAt; for example a scan at 5000 leaves a row stamped 4000 marked deleted.
     */
    public final int markAssetsDeleted(long lastSeenAt, String workspaceId, List mediaTypes) {
        // An empty media type list would make an invalid "IN ()" clause, so nothing is marked.
        if (mediaTypes.isEmpty()) {
            return 0;
        }
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", "deleted_local");
        contentValues.putNull("error");
        // Excluding rows already deleted_local keeps the returned count to newly marked rows.
        String whereClause = "workspace_id = ? AND last_seen_at < ? AND media_type IN (" + String.join(",", Collections.nCopies(mediaTypes.size(), "?")) + ") AND sync_status <> 'deleted_local'";
        ArrayList<String> args = new ArrayList<>();
        args.add(workspaceId);
        // Bound as text, but last_seen_at has INTEGER affinity, so SQLite compares it as a number.
        args.add(String.valueOf(lastSeenAt));
        args.addAll(mediaTypes);
        return writableDatabase.update("backup_assets", contentValues, whereClause, (String[]) args.toArray(new String[args.size()]));
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A new database is built straight at version 3, with both tables and all three indexes.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_RUNS_TABLE);
        db.execSQL(INDEX_WORKSPACE_STATUS_MODIFIED);
        db.execSQL(INDEX_WORKSPACE_LAST_SEEN);
        db.execSQL(INDEX_RUNS_WORKSPACE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps add up, so a version 1 database gets the runs table and then the indexes; IF
        // NOT EXISTS makes repeating a step harmless, and backup_assets is not touched here.
        if (oldVersion < 2) {
            db.execSQL(CREATE_RUNS_TABLE);
        }
        if (oldVersion < 3) {
            db.execSQL(INDEX_WORKSPACE_STATUS_MODIFIED);
            db.execSQL(INDEX_WORKSPACE_LAST_SEEN);
            db.execSQL(INDEX_RUNS_WORKSPACE);
        }
    }

    public BackupDatabase(Context context) {
        // Version 3 must stay in step with the checks in onUpgrade.
        this(context, "ct_sync_backup.db", null, 3);
    }

    public BackupDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
