/*
 * Runs one of six paged SQL queries against the Database passed to invoke and returns the matching
 * rows as a new list of record objects. Kinds 0 to 2 read file_downloads rows for one taskId into
 * DownloadTaskRecord objects; kind 3, kind 4 and any other value read upload_files rows for one
 * batchId into SourceRequest objects. The key, limit and offset fields are bound to the query's
 * three placeholders in that order. Each branch prepares a cursor, binds, resolves column
 * positions by name, walks every row, and closes the cursor in a finally block whether mapping
 * succeeds or throws.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class TaskFileQuery implements Function1 {
    // Selects which table and ordering the query uses
    public final int queryKind;
    /**
     * Text bound to the first placeholder; it is matched against taskId for kinds 0 to 2 and
     * against batchId for all other kinds.
     */
    public final String key;
    /**
     * Maximum number of rows returned, bound to LIMIT after widening to long.
     */
    public final int limit;
    /**
     * Number of ordered matching rows skipped before the first one returned; with limit 20, offset
     * 40 yields rows 41 to 60.
     */
    public final int offset;

    /**
     * Arguments arrive as key, limit, offset, kind, which differs from the field order, so callers
     * pass the kind last.
     */
    public TaskFileQuery(String str, int limit, int offset, int queryKind) {
        this.queryKind = queryKind;
        this.key = str;
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * p0 must be a Database, or the cast in the chosen branch throws ClassCastException; every
     * call prepares and runs the query again and builds a fresh list.
     */
    @Override
    public final Object invoke(Object p0) {
        // Only 0 to 4 have their own branch; any other value, such as 7 or -1, takes the default
        // branch and lists upload rows sorted by remotePath.
        switch (this.queryKind) {
            case 0:
                // Rows are grouped by status rank: downloading first, then preparing, then failed
                // and paused sharing rank 2, then pending, completed, canceled, and any unlisted
                // status last at rank 6. Within a rank the older createdAt comes first and
                // filePath breaks remaining ties. For example, statuses completed, paused,
                // downloading come back as downloading, paused, completed.
                String query = "\n        SELECT * FROM file_downloads\n        WHERE taskId = ?\n        ORDER BY\n            CASE status\n                WHEN 'downloading' THEN 0\n                WHEN 'preparing' THEN 1\n                WHEN 'failed' THEN 2\n                WHEN 'paused' THEN 2\n                WHEN 'pending' THEN 3\n                WHEN 'completed' THEN 4\n                WHEN 'canceled' THEN 5\n                ELSE 6\n            END,\n            createdAt ASC,\n            filePath ASC\n        LIMIT ? OFFSET ?\n    ";
                String key = this.key;
                int limit = this.limit;
                int offset = this.offset;
                Database db = (Database) p0;
                // getClass is called only for its side effect: a null p0 throws
                // NullPointerException here, before any statement is prepared.
                db.getClass();
                // The cursor is opened before the try, so if prepare itself throws there is
                // nothing to close; once it exists, the finally always closes it.
                QueryCursor cursor = db.prepare(query);
                try {
                    // Placeholder positions start at 1 and follow the order of the question marks
                    // in the SQL: key, then LIMIT, then OFFSET; the int limit and offset are
                    // widened to long for bindLong.
                    cursor.bindText(1, key);
                    cursor.bindLong(2, (long) limit);
                    cursor.bindLong(3, (long) offset);
                    // Positions are resolved by column name once, before the loop, so the mapping
                    // does not rely on the column order that SELECT * returns and each row is read
                    // by index only.
                    int getColumnIndexOrThrow = CursorUtil.columnIndexOf(cursor, "fileTaskId");
                    int getColumnIndexOrThrow2 = CursorUtil.columnIndexOf(cursor, "taskId");
                    int getColumnIndexOrThrow3 = CursorUtil.columnIndexOf(cursor, "fileId");
                    int getColumnIndexOrThrow4 = CursorUtil.columnIndexOf(cursor, "fileName");
                    int getColumnIndexOrThrow5 = CursorUtil.columnIndexOf(cursor, "filePath");
                    int getColumnIndexOrThrow6 = CursorUtil.columnIndexOf(cursor, "fileSize");
                    int getColumnIndexOrThrow7 = CursorUtil.columnIndexOf(cursor, "status");
                    int getColumnIndexOrThrow8 = CursorUtil.columnIndexOf(cursor, "downloadedBytes");
                    int getColumnIndexOrThrow9 = CursorUtil.columnIndexOf(cursor, "downloadUrl");
                    int getColumnIndexOrThrow10 = CursorUtil.columnIndexOf(cursor, "downloadSign");
                    int getColumnIndexOrThrow11 = CursorUtil.columnIndexOf(cursor, "downloadId");
                    int getColumnIndexOrThrow12 = CursorUtil.columnIndexOf(cursor, "tempPath");
                    int getColumnIndexOrThrow13 = CursorUtil.columnIndexOf(cursor, "localPath");
                    int getColumnIndexOrThrow14 = CursorUtil.columnIndexOf(cursor, "exported");
                    int getColumnIndexOrThrow15 = CursorUtil.columnIndexOf(cursor, "retryCount");
                    int getColumnIndexOrThrow16 = CursorUtil.columnIndexOf(cursor, "errorCode");
                    int getColumnIndexOrThrow17 = CursorUtil.columnIndexOf(cursor, "errorMessage");
                    int getColumnIndexOrThrow18 = CursorUtil.columnIndexOf(cursor, "createdAt");
                    int getColumnIndexOrThrow19 = CursorUtil.columnIndexOf(cursor, "updatedAt");
                    // If no row matches, the loop body never runs and an empty list is returned
                    // rather than null.
                    ArrayList arrayList = new ArrayList();
                    // step moves to the next row and returns false after the last one, which ends
                    // the loop.
                    while (cursor.step()) {
                        // downloadUrl, downloadSign, downloadId, errorCode and errorMessage are
                        // checked with isNull first and become null; downloadId is boxed as Long
                        // so an absent id stays null instead of reading as 0. exported is held as
                        // an integer and any nonzero value maps to true, so 1 gives true and 0
                        // gives false. retryCount is read as long and narrowed to int. Arguments
                        // follow the DownloadTaskRecord constructor order, so reordering either
                        // side can swap values of the same type without any error.
                        arrayList.add(new DownloadTaskRecord(cursor.getText(getColumnIndexOrThrow), cursor.getText(getColumnIndexOrThrow2), cursor.getText(getColumnIndexOrThrow3), cursor.getText(getColumnIndexOrThrow4), cursor.getText(getColumnIndexOrThrow5), cursor.getLong(getColumnIndexOrThrow6), cursor.getText(getColumnIndexOrThrow7), cursor.getLong(getColumnIndexOrThrow8), cursor.isNull(getColumnIndexOrThrow9) ? null : cursor.getText(getColumnIndexOrThrow9), cursor.isNull(getColumnIndexOrThrow10) ? null : cursor.getText(getColumnIndexOrThrow10), cursor.isNull(getColumnIndexOrThrow11) ? null : Long.valueOf(cursor.getLong(getColumnIndexOrThrow11)), cursor.getText(getColumnIndexOrThrow12), cursor.getText(getColumnIndexOrThrow13), ((int) cursor.getLong(getColumnIndexOrThrow14)) != 0, (int) cursor.getLong(getColumnIndexOrThrow15), cursor.isNull(getColumnIndexOrThrow16) ? null : cursor.getText(getColumnIndexOrThrow16), cursor.isNull(getColumnIndexOrThrow17) ? null : cursor.getText(getColumnIndexOrThrow17), cursor.getLong(getColumnIndexOrThrow18), cursor.getLong(getColumnIndexOrThrow19)));
                    }
                    // Returning inside try still runs the finally, so the cursor is closed before
                    // the list reaches the caller.
                    return arrayList;
                } finally {
                    // Also runs when a column lookup or a read throws, so a failed mapping still
                    // releases the cursor.
                    cursor.close();
                }
            case 1:
                // Same taskId filter and paging as kind 0, but ordered by filePath alone in
                // ascending order, ignoring status.
                String query2 = "\n        SELECT * FROM file_downloads\n        WHERE taskId = ?\n        ORDER BY filePath ASC\n        LIMIT ? OFFSET ?\n    ";
                String key2 = this.key;
                int limit2 = this.limit;
                int offset2 = this.offset;
                Database db2 = (Database) p0;
                // As in kind 0, a null p0 fails here before prepare.
                db2.getClass();
                QueryCursor cursor2 = db2.prepare(query2);
                try {
                    cursor2.bindText(1, key2);
                    cursor2.bindLong(2, (long) limit2);
                    cursor2.bindLong(3, (long) offset2);
                    // Column lookup and row mapping match kind 0 exactly, because both read
                    // file_downloads columns into DownloadTaskRecord.
                    int getColumnIndexOrThrow20 = CursorUtil.columnIndexOf(cursor2, "fileTaskId");
                    int getColumnIndexOrThrow21 = CursorUtil.columnIndexOf(cursor2, "taskId");
                    int getColumnIndexOrThrow22 = CursorUtil.columnIndexOf(cursor2, "fileId");
                    int getColumnIndexOrThrow23 = CursorUtil.columnIndexOf(cursor2, "fileName");
                    int getColumnIndexOrThrow24 = CursorUtil.columnIndexOf(cursor2, "filePath");
                    int getColumnIndexOrThrow25 = CursorUtil.columnIndexOf(cursor2, "fileSize");
                    int getColumnIndexOrThrow26 = CursorUtil.columnIndexOf(cursor2, "status");
                    int getColumnIndexOrThrow27 = CursorUtil.columnIndexOf(cursor2, "downloadedBytes");
                    int getColumnIndexOrThrow28 = CursorUtil.columnIndexOf(cursor2, "downloadUrl");
                    int getColumnIndexOrThrow29 = CursorUtil.columnIndexOf(cursor2, "downloadSign");
                    int getColumnIndexOrThrow30 = CursorUtil.columnIndexOf(cursor2, "downloadId");
                    int getColumnIndexOrThrow31 = CursorUtil.columnIndexOf(cursor2, "tempPath");
                    int getColumnIndexOrThrow32 = CursorUtil.columnIndexOf(cursor2, "localPath");
                    int getColumnIndexOrThrow33 = CursorUtil.columnIndexOf(cursor2, "exported");
                    int getColumnIndexOrThrow34 = CursorUtil.columnIndexOf(cursor2, "retryCount");
                    int getColumnIndexOrThrow35 = CursorUtil.columnIndexOf(cursor2, "errorCode");
                    int getColumnIndexOrThrow36 = CursorUtil.columnIndexOf(cursor2, "errorMessage");
                    int getColumnIndexOrThrow37 = CursorUtil.columnIndexOf(cursor2, "createdAt");
                    int getColumnIndexOrThrow38 = CursorUtil.columnIndexOf(cursor2, "updatedAt");
                    ArrayList arrayList2 = new ArrayList();
                    while (cursor2.step()) {
                        arrayList2.add(new DownloadTaskRecord(cursor2.getText(getColumnIndexOrThrow20), cursor2.getText(getColumnIndexOrThrow21), cursor2.getText(getColumnIndexOrThrow22), cursor2.getText(getColumnIndexOrThrow23), cursor2.getText(getColumnIndexOrThrow24), cursor2.getLong(getColumnIndexOrThrow25), cursor2.getText(getColumnIndexOrThrow26), cursor2.getLong(getColumnIndexOrThrow27), cursor2.isNull(getColumnIndexOrThrow28) ? null : cursor2.getText(getColumnIndexOrThrow28), cursor2.isNull(getColumnIndexOrThrow29) ? null : cursor2.getText(getColumnIndexOrThrow29), cursor2.isNull(getColumnIndexOrThrow30) ? null : Long.valueOf(cursor2.getLong(getColumnIndexOrThrow30)), cursor2.getText(getColumnIndexOrThrow31), cursor2.getText(getColumnIndexOrThrow32), ((int) cursor2.getLong(getColumnIndexOrThrow33)) != 0, (int) cursor2.getLong(getColumnIndexOrThrow34), cursor2.isNull(getColumnIndexOrThrow35) ? null : cursor2.getText(getColumnIndexOrThrow35), cursor2.isNull(getColumnIndexOrThrow36) ? null : cursor2.getText(getColumnIndexOrThrow36), cursor2.getLong(getColumnIndexOrThrow37), cursor2.getLong(getColumnIndexOrThrow38)));
                    }
                    // An empty match gives an empty list; the finally closes the cursor after the
                    // list is built.
                    return arrayList2;
                } finally {
                    cursor2.close();
                }
            case 2:
                // Newest first: with offset 0 and limit 10 this gives the ten most recently
                // created rows for the task.
                String query3 = "\n        SELECT * FROM file_downloads\n        WHERE taskId = ?\n        ORDER BY createdAt DESC\n        LIMIT ? OFFSET ?\n    ";
                String key3 = this.key;
                int limit3 = this.limit;
                int offset3 = this.offset;
                Database db3 = (Database) p0;
                db3.getClass();
                QueryCursor cursor3 = db3.prepare(query3);
                try {
                    cursor3.bindText(1, key3);
                    cursor3.bindLong(2, (long) limit3);
                    cursor3.bindLong(3, (long) offset3);
                    // Resolved by name as in the other file_downloads branches, so these positions
                    // do not depend on the ordering clause.
                    int getColumnIndexOrThrow39 = CursorUtil.columnIndexOf(cursor3, "fileTaskId");
                    int getColumnIndexOrThrow40 = CursorUtil.columnIndexOf(cursor3, "taskId");
                    int getColumnIndexOrThrow41 = CursorUtil.columnIndexOf(cursor3, "fileId");
                    int getColumnIndexOrThrow42 = CursorUtil.columnIndexOf(cursor3, "fileName");
                    int getColumnIndexOrThrow43 = CursorUtil.columnIndexOf(cursor3, "filePath");
                    int getColumnIndexOrThrow44 = CursorUtil.columnIndexOf(cursor3, "fileSize");
                    int getColumnIndexOrThrow45 = CursorUtil.columnIndexOf(cursor3, "status");
                    int getColumnIndexOrThrow46 = CursorUtil.columnIndexOf(cursor3, "downloadedBytes");
                    int getColumnIndexOrThrow47 = CursorUtil.columnIndexOf(cursor3, "downloadUrl");
                    int getColumnIndexOrThrow48 = CursorUtil.columnIndexOf(cursor3, "downloadSign");
                    int getColumnIndexOrThrow49 = CursorUtil.columnIndexOf(cursor3, "downloadId");
                    int getColumnIndexOrThrow50 = CursorUtil.columnIndexOf(cursor3, "tempPath");
                    int getColumnIndexOrThrow51 = CursorUtil.columnIndexOf(cursor3, "localPath");
                    int getColumnIndexOrThrow52 = CursorUtil.columnIndexOf(cursor3, "exported");
                    int getColumnIndexOrThrow53 = CursorUtil.columnIndexOf(cursor3, "retryCount");
                    int getColumnIndexOrThrow54 = CursorUtil.columnIndexOf(cursor3, "errorCode");
                    int getColumnIndexOrThrow55 = CursorUtil.columnIndexOf(cursor3, "errorMessage");
                    int getColumnIndexOrThrow56 = CursorUtil.columnIndexOf(cursor3, "createdAt");
                    int getColumnIndexOrThrow57 = CursorUtil.columnIndexOf(cursor3, "updatedAt");
                    ArrayList arrayList3 = new ArrayList();
                    while (cursor3.step()) {
                        // Same nullable columns and conversions as kind 0: five optional values,
                        // exported as nonzero-is-true, retryCount narrowed to int.
                        arrayList3.add(new DownloadTaskRecord(cursor3.getText(getColumnIndexOrThrow39), cursor3.getText(getColumnIndexOrThrow40), cursor3.getText(getColumnIndexOrThrow41), cursor3.getText(getColumnIndexOrThrow42), cursor3.getText(getColumnIndexOrThrow43), cursor3.getLong(getColumnIndexOrThrow44), cursor3.getText(getColumnIndexOrThrow45), cursor3.getLong(getColumnIndexOrThrow46), cursor3.isNull(getColumnIndexOrThrow47) ? null : cursor3.getText(getColumnIndexOrThrow47), cursor3.isNull(getColumnIndexOrThrow48) ? null : cursor3.getText(getColumnIndexOrThrow48), cursor3.isNull(getColumnIndexOrThrow49) ? null : Long.valueOf(cursor3.getLong(getColumnIndexOrThrow49)), cursor3.getText(getColumnIndexOrThrow50), cursor3.getText(getColumnIndexOrThrow51), ((int) cursor3.getLong(getColumnIndexOrThrow52)) != 0, (int) cursor3.getLong(getColumnIndexOrThrow53), cursor3.isNull(getColumnIndexOrThrow54) ? null : cursor3.getText(getColumnIndexOrThrow54), cursor3.isNull(getColumnIndexOrThrow55) ? null : cursor3.getText(getColumnIndexOrThrow55), cursor3.getLong(getColumnIndexOrThrow56), cursor3.getLong(getColumnIndexOrThrow57)));
                    }
                    return arrayList3;
                } finally {
                    // Closes the cursor on both the normal return and any exception.
                    cursor3.close();
                }
            case 3:
                // Upload rows for one batch, grouped by status rank: uploading first, then failed
                // and paused sharing rank 1, then pending, completed, canceled, and any unlisted
                // status at rank 5; within a rank the older createdAt comes first.
                String query4 = "\n        SELECT * FROM upload_files\n        WHERE batchId = ?\n        ORDER BY\n            CASE status\n                WHEN 'uploading' THEN 0\n                WHEN 'failed' THEN 1\n                WHEN 'paused' THEN 1\n                WHEN 'pending' THEN 2\n                WHEN 'completed' THEN 3\n                WHEN 'canceled' THEN 4\n                ELSE 5\n            END,\n            createdAt ASC\n        LIMIT ? OFFSET ?\n    ";
                String key4 = this.key;
                int limit4 = this.limit;
                int offset4 = this.offset;
                Database db4 = (Database) p0;
                db4.getClass();
                QueryCursor cursor4 = db4.prepare(query4);
                try {
                    // Here the key is matched against batchId rather than taskId; limit and offset
                    // bind exactly as in the download branches.
                    cursor4.bindText(1, key4);
                    cursor4.bindLong(2, (long) limit4);
                    cursor4.bindLong(3, (long) offset4);
                    // upload_files has its own column set, including remotePath, mimeType, uri,
                    // uploadedBytes and serverOffset, so these positions are resolved separately
                    // from the download branches.
                    int getColumnIndexOrThrow58 = CursorUtil.columnIndexOf(cursor4, "taskId");
                    int getColumnIndexOrThrow59 = CursorUtil.columnIndexOf(cursor4, "batchId");
                    int getColumnIndexOrThrow60 = CursorUtil.columnIndexOf(cursor4, "fileName");
                    int getColumnIndexOrThrow61 = CursorUtil.columnIndexOf(cursor4, "remotePath");
                    int getColumnIndexOrThrow62 = CursorUtil.columnIndexOf(cursor4, "fileSize");
                    int getColumnIndexOrThrow63 = CursorUtil.columnIndexOf(cursor4, "mimeType");
                    int getColumnIndexOrThrow64 = CursorUtil.columnIndexOf(cursor4, "uri");
                    int getColumnIndexOrThrow65 = CursorUtil.columnIndexOf(cursor4, "status");
                    int getColumnIndexOrThrow66 = CursorUtil.columnIndexOf(cursor4, "uploadedBytes");
                    int getColumnIndexOrThrow67 = CursorUtil.columnIndexOf(cursor4, "serverOffset");
                    int getColumnIndexOrThrow68 = CursorUtil.columnIndexOf(cursor4, "retryCount");
                    int getColumnIndexOrThrow69 = CursorUtil.columnIndexOf(cursor4, "errorCode");
                    int getColumnIndexOrThrow70 = CursorUtil.columnIndexOf(cursor4, "errorMessage");
                    int getColumnIndexOrThrow71 = CursorUtil.columnIndexOf(cursor4, "createdAt");
                    int getColumnIndexOrThrow72 = CursorUtil.columnIndexOf(cursor4, "updatedAt");
                    ArrayList arrayList4 = new ArrayList();
                    while (cursor4.step()) {
                        // Only mimeType, errorCode and errorMessage are checked for null; every
                        // other column is read directly. fileSize, uploadedBytes, serverOffset,
                        // createdAt and updatedAt stay long, while retryCount is narrowed to int.
                        // The argument order has to match the SourceRequest constructor.
                        arrayList4.add(new SourceRequest(cursor4.getText(getColumnIndexOrThrow58), cursor4.getText(getColumnIndexOrThrow59), cursor4.getText(getColumnIndexOrThrow60), cursor4.getText(getColumnIndexOrThrow61), cursor4.getLong(getColumnIndexOrThrow62), cursor4.isNull(getColumnIndexOrThrow63) ? null : cursor4.getText(getColumnIndexOrThrow63), cursor4.getText(getColumnIndexOrThrow64), cursor4.getText(getColumnIndexOrThrow65), cursor4.getLong(getColumnIndexOrThrow66), cursor4.getLong(getColumnIndexOrThrow67), (int) cursor4.getLong(getColumnIndexOrThrow68), cursor4.isNull(getColumnIndexOrThrow69) ? null : cursor4.getText(getColumnIndexOrThrow69), cursor4.isNull(getColumnIndexOrThrow70) ? null : cursor4.getText(getColumnIndexOrThrow70), cursor4.getLong(getColumnIndexOrThrow71), cursor4.getLong(getColumnIndexOrThrow72)));
                    }
                    // An empty batch gives an empty list rather than null.
                    return arrayList4;
                } finally {
                    cursor4.close();
                }
            case 4:
                // Newest upload rows of the batch first by createdAt, with no status grouping.
                String query5 = "\n        SELECT * FROM upload_files\n        WHERE batchId = ?\n        ORDER BY createdAt DESC\n        LIMIT ? OFFSET ?\n    ";
                String key5 = this.key;
                int limit5 = this.limit;
                int offset5 = this.offset;
                Database db5 = (Database) p0;
                db5.getClass();
                QueryCursor cursor5 = db5.prepare(query5);
                try {
                    cursor5.bindText(1, key5);
                    cursor5.bindLong(2, (long) limit5);
                    cursor5.bindLong(3, (long) offset5);
                    // Same upload_files column set as kind 3, looked up by name once before the
                    // loop.
                    int getColumnIndexOrThrow73 = CursorUtil.columnIndexOf(cursor5, "taskId");
                    int getColumnIndexOrThrow74 = CursorUtil.columnIndexOf(cursor5, "batchId");
                    int getColumnIndexOrThrow75 = CursorUtil.columnIndexOf(cursor5, "fileName");
                    int getColumnIndexOrThrow76 = CursorUtil.columnIndexOf(cursor5, "remotePath");
                    int getColumnIndexOrThrow77 = CursorUtil.columnIndexOf(cursor5, "fileSize");
                    int getColumnIndexOrThrow78 = CursorUtil.columnIndexOf(cursor5, "mimeType");
                    int getColumnIndexOrThrow79 = CursorUtil.columnIndexOf(cursor5, "uri");
                    int getColumnIndexOrThrow80 = CursorUtil.columnIndexOf(cursor5, "status");
                    int getColumnIndexOrThrow81 = CursorUtil.columnIndexOf(cursor5, "uploadedBytes");
                    int getColumnIndexOrThrow82 = CursorUtil.columnIndexOf(cursor5, "serverOffset");
                    int getColumnIndexOrThrow83 = CursorUtil.columnIndexOf(cursor5, "retryCount");
                    int getColumnIndexOrThrow84 = CursorUtil.columnIndexOf(cursor5, "errorCode");
                    int getColumnIndexOrThrow85 = CursorUtil.columnIndexOf(cursor5, "errorMessage");
                    int getColumnIndexOrThrow86 = CursorUtil.columnIndexOf(cursor5, "createdAt");
                    int getColumnIndexOrThrow87 = CursorUtil.columnIndexOf(cursor5, "updatedAt");
                    ArrayList arrayList5 = new ArrayList();
                    while (cursor5.step()) {
                        // Mapped exactly as in kind 3, producing one SourceRequest per row.
                        arrayList5.add(new SourceRequest(cursor5.getText(getColumnIndexOrThrow73), cursor5.getText(getColumnIndexOrThrow74), cursor5.getText(getColumnIndexOrThrow75), cursor5.getText(getColumnIndexOrThrow76), cursor5.getLong(getColumnIndexOrThrow77), cursor5.isNull(getColumnIndexOrThrow78) ? null : cursor5.getText(getColumnIndexOrThrow78), cursor5.getText(getColumnIndexOrThrow79), cursor5.getText(getColumnIndexOrThrow80), cursor5.getLong(getColumnIndexOrThrow81), cursor5.getLong(getColumnIndexOrThrow82), (int) cursor5.getLong(getColumnIndexOrThrow83), cursor5.isNull(getColumnIndexOrThrow84) ? null : cursor5.getText(getColumnIndexOrThrow84), cursor5.isNull(getColumnIndexOrThrow85) ? null : cursor5.getText(getColumnIndexOrThrow85), cursor5.getLong(getColumnIndexOrThrow86), cursor5.getLong(getColumnIndexOrThrow87)));
                    }
                    return arrayList5;
                } finally {
                    cursor5.close();
                }
            default:
                // Reached for any kind outside 0 to 4; lists the batch's uploads by remotePath in
                // ascending text order, so a path beginning with a/b sorts before one beginning
                // with a/c.
                String query6 = "\n        SELECT * FROM upload_files\n        WHERE batchId = ?\n        ORDER BY remotePath ASC\n        LIMIT ? OFFSET ?\n    ";
                String key6 = this.key;
                int limit6 = this.limit;
                int offset6 = this.offset;
                Database db6 = (Database) p0;
                // As in every branch, a null p0 throws NullPointerException before the statement
                // is prepared.
                db6.getClass();
                QueryCursor cursor6 = db6.prepare(query6);
                try {
                    // Binds the batch key, then LIMIT and OFFSET as longs, in placeholder order.
                    cursor6.bindText(1, key6);
                    cursor6.bindLong(2, (long) limit6);
                    cursor6.bindLong(3, (long) offset6);
                    int getColumnIndexOrThrow88 = CursorUtil.columnIndexOf(cursor6, "taskId");
                    int getColumnIndexOrThrow89 = CursorUtil.columnIndexOf(cursor6, "batchId");
                    int getColumnIndexOrThrow90 = CursorUtil.columnIndexOf(cursor6, "fileName");
                    int getColumnIndexOrThrow91 = CursorUtil.columnIndexOf(cursor6, "remotePath");
                    int getColumnIndexOrThrow92 = CursorUtil.columnIndexOf(cursor6, "fileSize");
                    int getColumnIndexOrThrow93 = CursorUtil.columnIndexOf(cursor6, "mimeType");
                    int getColumnIndexOrThrow94 = CursorUtil.columnIndexOf(cursor6, "uri");
                    int getColumnIndexOrThrow95 = CursorUtil.columnIndexOf(cursor6, "status");
                    int getColumnIndexOrThrow96 = CursorUtil.columnIndexOf(cursor6, "uploadedBytes");
                    int getColumnIndexOrThrow97 = CursorUtil.columnIndexOf(cursor6, "serverOffset");
                    int getColumnIndexOrThrow98 = CursorUtil.columnIndexOf(cursor6, "retryCount");
                    int getColumnIndexOrThrow99 = CursorUtil.columnIndexOf(cursor6, "errorCode");
                    int getColumnIndexOrThrow100 = CursorUtil.columnIndexOf(cursor6, "errorMessage");
                    int getColumnIndexOrThrow101 = CursorUtil.columnIndexOf(cursor6, "createdAt");
                    int getColumnIndexOrThrow102 = CursorUtil.columnIndexOf(cursor6, "updatedAt");
                    ArrayList arrayList6 = new ArrayList();
                    // One SourceRequest per row, built with the same null checks and conversions
                    // as kinds 3 and 4.
                    while (cursor6.step()) {
                        arrayList6.add(new SourceRequest(cursor6.getText(getColumnIndexOrThrow88), cursor6.getText(getColumnIndexOrThrow89), cursor6.getText(getColumnIndexOrThrow90), cursor6.getText(getColumnIndexOrThrow91), cursor6.getLong(getColumnIndexOrThrow92), cursor6.isNull(getColumnIndexOrThrow93) ? null : cursor6.getText(getColumnIndexOrThrow93), cursor6.getText(getColumnIndexOrThrow94), cursor6.getText(getColumnIndexOrThrow95), cursor6.getLong(getColumnIndexOrThrow96), cursor6.getLong(getColumnIndexOrThrow97), (int) cursor6.getLong(getColumnIndexOrThrow98), cursor6.isNull(getColumnIndexOrThrow99) ? null : cursor6.getText(getColumnIndexOrThrow99), cursor6.isNull(getColumnIndexOrThrow100) ? null : cursor6.getText(getColumnIndexOrThrow100), cursor6.getLong(getColumnIndexOrThrow101), cursor6.getLong(getColumnIndexOrThrow102)));
                    }
                    // Like every branch, returns a new list that is empty when the batch has no
                    // matching uploads.
                    return arrayList6;
                } finally {
                    // Closes the cursor on both the normal return and any exception raised while
                    // binding or reading.
                    cursor6.close();
                }
        }
    }
}
