/*
 * Bundles many one-argument actions into a single Function1, chosen by an integer opcode fixed at
 * construction and all driven by the same string. Opcodes 10 to 19 run SQL against download_tasks
 * or file_downloads with the string bound as the id, and map the rows into FileRecord,
 * DownloadTaskRecord, DownloadTaskStats, a count or Unit, closing each cursor in a finally block.
 * Most other opcodes write title, level, description, text, type, position or label values onto a
 * StoreEditor and return Unit. Opcode 20 resolves a child path under a directory, 23 delegates to
 * PlaylistManager and 25 merges two strings. The argument given to invoke must have the type its
 * opcode casts to.
 */
package unnamed;

import com.jalderix.nitro.nitroplayer.TrackItem;
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds no state beyond its two final fields, so one instance can be invoked repeatedly with the
 * same string each time.
 */
public final class DownloadDbAction implements Function1 {
    /**
     * Selects the branch in invoke: 0 to 28 have their own cases, and any other value, negative
     * ones included, falls through to the default branch.
     */
    public final int opcode;
    /**
     * The string every branch uses: a title, description, text or label for editors, a bound SQL
     * parameter for queries, a child path for opcode 20, or the prefix for opcode 25.
     */
    public final String taskId;

    /**
     * Takes the string first and the opcode second, the reverse of the field order.
     */
    public DownloadDbAction(String str, int i) {
        this.opcode = i;
        this.taskId = str;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.opcode;
        String str = this.taskId;
        // Each case casts obj to the type it needs, so passing a different type for an opcode
        // fails with ClassCastException.
        switch (i) {
            case 0:
                StoreEdits.setTitle((StoreEditor) obj, str);
                return Unit.INSTANCE;
            case 1:
                StoreEditor storeEditor = (StoreEditor) obj;
                // Opcode 1 sets level 1 before the title, while opcodes 5 and 9 set level 0 before
                // the description.
                StoreEdits.setLevel(storeEditor, 1);
                StoreEdits.setTitle(storeEditor, str);
                return Unit.INSTANCE;
            case 2:
                StoreEdits.setDescription((StoreEditor) obj, str);
                return Unit.INSTANCE;
            case 3:
                StoreEditor storeEditor2 = (StoreEditor) obj;
                StoreEdits.setTitle(storeEditor2, str);
                // Opcode 3 also resets position to zero after setting the title.
                StoreEdits.setPosition(storeEditor2, 0.0f);
                return Unit.INSTANCE;
            case 4:
                StoreEditor storeEditor3 = (StoreEditor) obj;
                // Blank or whitespace-only text leaves the label untouched, unlike opcode 26,
                // which sets it unconditionally.
                if (!StringUtils.isBlank(str)) {
                    KProperty[] delegatedProperties = StoreEdits.delegatedProperties;
                    storeEditor3.set(SemanticsProperties.LABEL, str);
                }
                return Unit.INSTANCE;
            case 5:
                StoreEditor storeEditor4 = (StoreEditor) obj;
                StoreEdits.setLevel(storeEditor4, 0);
                StoreEdits.setDescription(storeEditor4, str);
                return Unit.INSTANCE;
            case 6:
                StoreEditor storeEditor5 = (StoreEditor) obj;
                // Wraps the string in a TextValue and then sets type 0; opcode 7 does exactly the
                // same.
                StoreEdits.setText(storeEditor5, new TextValue(str));
                StoreEdits.setType(storeEditor5, 0);
                return Unit.INSTANCE;
            case 7:
                StoreEditor storeEditor6 = (StoreEditor) obj;
                StoreEdits.setText(storeEditor6, new TextValue(str));
                StoreEdits.setType(storeEditor6, 0);
                return Unit.INSTANCE;
            case 8:
                StoreEdits.setTitle((StoreEditor) obj, str);
                return Unit.INSTANCE;
            case 9:
                StoreEditor storeEditor7 = (StoreEditor) obj;
                StoreEdits.setLevel(storeEditor7, 0);
                StoreEdits.setDescription(storeEditor7, str);
                return Unit.INSTANCE;
            case 10:
                Database database = (Database) obj;
                // getClass serves only as a null check, throwing NullPointerException before
                // prepare when no database is passed; the query branches below do the same.
                database.getClass();
                // The string is bound as parameter 1 rather than concatenated into the SQL, so
                // quotes inside it are treated as data.
                QueryCursor x0 = database.prepare("DELETE FROM download_tasks WHERE taskId = ?");
                try {
                    x0.bindText(1, str);
                    // One step executes the delete; its result is ignored, and Unit is returned
                    // whether or not any row matched.
                    x0.step();
                    return Unit.INSTANCE;
                } finally {
                    // Closing in finally releases the statement even when binding or stepping
                    // throws.
                    x0.close();
                }
            case 11:
                Database database2 = (Database) obj;
                database2.getClass();
                QueryCursor x02 = database2.prepare("SELECT * FROM download_tasks WHERE taskId = ?");
                try {
                    x02.bindText(1, str);
                    // Column positions are looked up by name before the first step, so the mapping
                    // does not depend on the order in which SELECT * returns columns.
                    int c = CursorUtil.columnIndexOrThrow(x02, "taskId");
                    int c2 = CursorUtil.columnIndexOrThrow(x02, "folderId");
                    int c3 = CursorUtil.columnIndexOrThrow(x02, "folderName");
                    int c4 = CursorUtil.columnIndexOrThrow(x02, "status");
                    int c5 = CursorUtil.columnIndexOrThrow(x02, "totalFiles");
                    int c6 = CursorUtil.columnIndexOrThrow(x02, "completedFiles");
                    int c7 = CursorUtil.columnIndexOrThrow(x02, "failedFiles");
                    int c8 = CursorUtil.columnIndexOrThrow(x02, "downloadedBytes");
                    int c9 = CursorUtil.columnIndexOrThrow(x02, "totalBytes");
                    int c10 = CursorUtil.columnIndexOrThrow(x02, "apiConfigJson");
                    int c11 = CursorUtil.columnIndexOrThrow(x02, "optionsJson");
                    int c12 = CursorUtil.columnIndexOrThrow(x02, "downloadBasePath");
                    int c13 = CursorUtil.columnIndexOrThrow(x02, "createdAt");
                    int c14 = CursorUtil.columnIndexOrThrow(x02, "updatedAt");
                    int c15 = CursorUtil.columnIndexOrThrow(x02, "errorCode");
                    int c16 = CursorUtil.columnIndexOrThrow(x02, "errorMessage");
                    int c17 = CursorUtil.columnIndexOrThrow(x02, "fetchCursor");
                    int c18 = CursorUtil.columnIndexOrThrow(x02, "fetchHasMore");
                    FileRecord fileRecord = null;
                    // Only the first matching row is read; when nothing matches, the result is
                    // null.
                    if (x02.step()) {
                        // Counts are read as long and cast to int, so values above
                        // Integer.MAX_VALUE wrap. The four nullable columns become Java null, and
                        // fetchHasMore is true for any nonzero stored value, such as 1 or 2.
                        fileRecord = new FileRecord(x02.getText(c), x02.getText(c2), x02.getText(c3), x02.getText(c4), (int) x02.getLong(c5), (int) x02.getLong(c6), (int) x02.getLong(c7), x02.getLong(c8), x02.getLong(c9), x02.getText(c10), x02.getText(c11), x02.getText(c12), x02.getLong(c13), x02.getLong(c14), x02.isNull(c15) ? null : x02.getText(c15), x02.isNull(c16) ? null : x02.getText(c16), x02.isNull(c17) ? null : x02.getText(c17), ((int) x02.getLong(c18)) != 0);
                    }
                    return fileRecord;
                } finally {
                    x02.close();
                }
            case 12:
                Database database3 = (Database) obj;
                database3.getClass();
                // Aggregates a task's non-canceled files in one pass, with 'pending' and
                // 'preparing' both counted as pending; results are read back by position 0 to 6 in
                // SELECT order.
                QueryCursor x03 = database3.prepare("\n        SELECT\n            COUNT(*) as totalFiles,\n            SUM(CASE WHEN status = 'completed' THEN 1 ELSE 0 END) as completedFiles,\n            SUM(CASE WHEN status = 'failed' THEN 1 ELSE 0 END) as failedFiles,\n            SUM(CASE WHEN status IN ('pending', 'preparing') THEN 1 ELSE 0 END) as pendingFiles,\n            SUM(CASE WHEN status = 'downloading' THEN 1 ELSE 0 END) as downloadingFiles,\n            SUM(fileSize) as totalBytes,\n            SUM(downloadedBytes) as downloadedBytes\n        FROM file_downloads\n        WHERE taskId = ? AND status != 'canceled'\n    ");
                try {
                    x03.bindText(1, str);
                    // An aggregate query without GROUP BY returns one row even when no file
                    // matches (COUNT(*) is then 0), so the exception below is reached only if the
                    // cursor yields no row at all.
                    if (x03.step()) {
                        // Arguments follow the SELECT: total, completed, failed, pending and
                        // downloading as int, then totalBytes and downloadedBytes as long.
                        return new DownloadTaskStats((int) x03.getLong(0), (int) x03.getLong(1), (int) x03.getLong(2), (int) x03.getLong(3), (int) x03.getLong(4), x03.getLong(5), x03.getLong(6));
                    }
                    throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.telrerio.uploaddownload.download.db.TaskStats'.");
                } finally {
                    x03.close();
                }
            case 13:
                Database database4 = (Database) obj;
                database4.getClass();
                // Counts every file row of the task, canceled ones included; opcode 15 runs the
                // same query, and opcode 16 leaves canceled rows out.
                QueryCursor x04 = database4.prepare("SELECT COUNT(*) FROM file_downloads WHERE taskId = ?");
                try {
                    x04.bindText(1, str);
                    // Returns a boxed Integer; the 0 fallback applies only if the cursor yields no
                    // row.
                    return x04.step() ? (int) x04.getLong(0) : 0;
                } finally {
                    x04.close();
                }
            case 14:
                Database database5 = (Database) obj;
                database5.getClass();
                // Selects only rows that already have a downloadId; the task's other rows are
                // skipped.
                QueryCursor x05 = database5.prepare("SELECT * FROM file_downloads WHERE taskId = ? AND downloadId IS NOT NULL");
                try {
                    x05.bindText(1, str);
                    int c19 = CursorUtil.columnIndexOrThrow(x05, "fileTaskId");
                    int c20 = CursorUtil.columnIndexOrThrow(x05, "taskId");
                    int c21 = CursorUtil.columnIndexOrThrow(x05, "fileId");
                    int c22 = CursorUtil.columnIndexOrThrow(x05, "fileName");
                    int c23 = CursorUtil.columnIndexOrThrow(x05, "filePath");
                    int c24 = CursorUtil.columnIndexOrThrow(x05, "fileSize");
                    int c25 = CursorUtil.columnIndexOrThrow(x05, "status");
                    int c26 = CursorUtil.columnIndexOrThrow(x05, "downloadedBytes");
                    int c27 = CursorUtil.columnIndexOrThrow(x05, "downloadUrl");
                    int c28 = CursorUtil.columnIndexOrThrow(x05, "downloadSign");
                    int c29 = CursorUtil.columnIndexOrThrow(x05, "downloadId");
                    int c30 = CursorUtil.columnIndexOrThrow(x05, "tempPath");
                    int c31 = CursorUtil.columnIndexOrThrow(x05, "localPath");
                    int c32 = CursorUtil.columnIndexOrThrow(x05, "exported");
                    int c33 = CursorUtil.columnIndexOrThrow(x05, "retryCount");
                    int c34 = CursorUtil.columnIndexOrThrow(x05, "errorCode");
                    int c35 = CursorUtil.columnIndexOrThrow(x05, "errorMessage");
                    int c36 = CursorUtil.columnIndexOrThrow(x05, "createdAt");
                    int c37 = CursorUtil.columnIndexOrThrow(x05, "updatedAt");
                    ArrayList arrayList = new ArrayList();
                    // Each row becomes one DownloadTaskRecord in cursor order; with no rows an
                    // empty list, not null, is returned.
                    while (x05.step()) {
                        String Z = x05.getText(c19);
                        String Z2 = x05.getText(c20);
                        String Z3 = x05.getText(c21);
                        String Z4 = x05.getText(c22);
                        String Z5 = x05.getText(c23);
                        long j = x05.getLong(c24);
                        String Z6 = x05.getText(c25);
                        long j2 = x05.getLong(c26);
                        String Z7 = x05.isNull(c27) ? null : x05.getText(c27);
                        String Z8 = x05.isNull(c28) ? null : x05.getText(c28);
                        // downloadId is boxed, so a NULL column would stay null instead of
                        // becoming 0.
                        Long valueOf = x05.isNull(c29) ? null : Long.valueOf(x05.getLong(c29));
                        // exported is stored as an integer and read as true for any nonzero value;
                        // retryCount is narrowed to int.
                        arrayList.add(new DownloadTaskRecord(Z, Z2, Z3, Z4, Z5, j, Z6, j2, Z7, Z8, valueOf, x05.getText(c30), x05.getText(c31), ((int) x05.getLong(c32)) != 0, (int) x05.getLong(c33), x05.isNull(c34) ? null : x05.getText(c34), x05.isNull(c35) ? null : x05.getText(c35), x05.getLong(c36), x05.getLong(c37)));
                    }
                    return arrayList;
                } finally {
                    x05.close();
                }
            case 15:
                Database database6 = (Database) obj;
                database6.getClass();
                QueryCursor x06 = database6.prepare("SELECT COUNT(*) FROM file_downloads WHERE taskId = ?");
                try {
                    x06.bindText(1, str);
                    return x06.step() ? (int) x06.getLong(0) : 0;
                } finally {
                    x06.close();
                }
            case 16:
                Database database7 = (Database) obj;
                database7.getClass();
                QueryCursor x07 = database7.prepare("SELECT COUNT(*) FROM file_downloads WHERE taskId = ? AND status != 'canceled'");
                try {
                    x07.bindText(1, str);
                    return x07.step() ? (int) x07.getLong(0) : 0;
                } finally {
                    x07.close();
                }
            case 17:
                Database database8 = (Database) obj;
                database8.getClass();
                QueryCursor x08 = database8.prepare("DELETE FROM file_downloads WHERE taskId = ?");
                try {
                    x08.bindText(1, str);
                    x08.step();
                    return Unit.INSTANCE;
                } finally {
                    x08.close();
                }
            case 18:
                Database database9 = (Database) obj;
                database9.getClass();
                // Looks up a single file row by its own fileTaskId rather than by the parent
                // taskId.
                QueryCursor x09 = database9.prepare("SELECT * FROM file_downloads WHERE fileTaskId = ?");
                try {
                    x09.bindText(1, str);
                    int c38 = CursorUtil.columnIndexOrThrow(x09, "fileTaskId");
                    int c39 = CursorUtil.columnIndexOrThrow(x09, "taskId");
                    int c40 = CursorUtil.columnIndexOrThrow(x09, "fileId");
                    int c41 = CursorUtil.columnIndexOrThrow(x09, "fileName");
                    int c42 = CursorUtil.columnIndexOrThrow(x09, "filePath");
                    int c43 = CursorUtil.columnIndexOrThrow(x09, "fileSize");
                    int c44 = CursorUtil.columnIndexOrThrow(x09, "status");
                    int c45 = CursorUtil.columnIndexOrThrow(x09, "downloadedBytes");
                    int c46 = CursorUtil.columnIndexOrThrow(x09, "downloadUrl");
                    int c47 = CursorUtil.columnIndexOrThrow(x09, "downloadSign");
                    int c48 = CursorUtil.columnIndexOrThrow(x09, "downloadId");
                    int c49 = CursorUtil.columnIndexOrThrow(x09, "tempPath");
                    int c50 = CursorUtil.columnIndexOrThrow(x09, "localPath");
                    int c51 = CursorUtil.columnIndexOrThrow(x09, "exported");
                    int c52 = CursorUtil.columnIndexOrThrow(x09, "retryCount");
                    int c53 = CursorUtil.columnIndexOrThrow(x09, "errorCode");
                    int c54 = CursorUtil.columnIndexOrThrow(x09, "errorMessage");
                    int c55 = CursorUtil.columnIndexOrThrow(x09, "createdAt");
                    int c56 = CursorUtil.columnIndexOrThrow(x09, "updatedAt");
                    DownloadTaskRecord downloadTaskRecord = null;
                    // No matching row yields null; if several match, only the first is mapped.
                    if (x09.step()) {
                        downloadTaskRecord = new DownloadTaskRecord(x09.getText(c38), x09.getText(c39), x09.getText(c40), x09.getText(c41), x09.getText(c42), x09.getLong(c43), x09.getText(c44), x09.getLong(c45), x09.isNull(c46) ? null : x09.getText(c46), x09.isNull(c47) ? null : x09.getText(c47), x09.isNull(c48) ? null : Long.valueOf(x09.getLong(c48)), x09.getText(c49), x09.getText(c50), ((int) x09.getLong(c51)) != 0, (int) x09.getLong(c52), x09.isNull(c53) ? null : x09.getText(c53), x09.isNull(c54) ? null : x09.getText(c54), x09.getLong(c55), x09.getLong(c56));
                    }
                    return downloadTaskRecord;
                } finally {
                    x09.close();
                }
            case 19:
                Database database10 = (Database) obj;
                database10.getClass();
                // Narrows opcode 14's filter to rows whose status is 'downloading'; each row is
                // mapped the same way as in opcode 14.
                QueryCursor x010 = database10.prepare("\n        SELECT * FROM file_downloads\n        WHERE taskId = ? AND status = 'downloading' AND downloadId IS NOT NULL\n    ");
                try {
                    x010.bindText(1, str);
                    int c57 = CursorUtil.columnIndexOrThrow(x010, "fileTaskId");
                    int c58 = CursorUtil.columnIndexOrThrow(x010, "taskId");
                    int c59 = CursorUtil.columnIndexOrThrow(x010, "fileId");
                    int c60 = CursorUtil.columnIndexOrThrow(x010, "fileName");
                    int c61 = CursorUtil.columnIndexOrThrow(x010, "filePath");
                    int c62 = CursorUtil.columnIndexOrThrow(x010, "fileSize");
                    int c63 = CursorUtil.columnIndexOrThrow(x010, "status");
                    int c64 = CursorUtil.columnIndexOrThrow(x010, "downloadedBytes");
                    int c65 = CursorUtil.columnIndexOrThrow(x010, "downloadUrl");
                    int c66 = CursorUtil.columnIndexOrThrow(x010, "downloadSign");
                    int c67 = CursorUtil.columnIndexOrThrow(x010, "downloadId");
                    int c68 = CursorUtil.columnIndexOrThrow(x010, "tempPath");
                    int c69 = CursorUtil.columnIndexOrThrow(x010, "localPath");
                    int c70 = CursorUtil.columnIndexOrThrow(x010, "exported");
                    int c71 = CursorUtil.columnIndexOrThrow(x010, "retryCount");
                    int c72 = CursorUtil.columnIndexOrThrow(x010, "errorCode");
                    int c73 = CursorUtil.columnIndexOrThrow(x010, "errorMessage");
                    int c74 = CursorUtil.columnIndexOrThrow(x010, "createdAt");
                    int c75 = CursorUtil.columnIndexOrThrow(x010, "updatedAt");
                    ArrayList arrayList2 = new ArrayList();
                    while (x010.step()) {
                        String Z9 = x010.getText(c57);
                        String Z10 = x010.getText(c58);
                        String Z11 = x010.getText(c59);
                        String Z12 = x010.getText(c60);
                        String Z13 = x010.getText(c61);
                        long j3 = x010.getLong(c62);
                        String Z14 = x010.getText(c63);
                        long j4 = x010.getLong(c64);
                        String Z15 = x010.isNull(c65) ? null : x010.getText(c65);
                        String Z16 = x010.isNull(c66) ? null : x010.getText(c66);
                        Long valueOf2 = x010.isNull(c67) ? null : Long.valueOf(x010.getLong(c67));
                        arrayList2.add(new DownloadTaskRecord(Z9, Z10, Z11, Z12, Z13, j3, Z14, j4, Z15, Z16, valueOf2, x010.getText(c68), x010.getText(c69), ((int) x010.getLong(c70)) != 0, (int) x010.getLong(c71), x010.isNull(c72) ? null : x010.getText(c72), x010.isNull(c73) ? null : x010.getText(c73), x010.getLong(c74), x010.getLong(c75)));
                    }
                    return arrayList2;
                } finally {
                    x010.close();
                }
            case 20:
                File file = (File) obj;
                try {
                    // Resolves str under the directory and canonicalizes it, which removes '.' and
                    // '..' segments and follows symbolic links. For example, base /data with str
                    // "a/../b" gives /data/b. The pair keeps the base exactly as passed beside the
                    // resolved file.
                    return new Pair(file, new File(file, str).getCanonicalFile());
                } catch (IOException e) {
                    // getCanonicalFile may access the filesystem and throw IOException; the
                    // exception is rethrown unchanged as an unchecked one, because invoke declares
                    // none.
                    throw sneakyThrow(e);
                }
            case 21:
                StoreEditor storeEditor8 = (StoreEditor) obj;
                StoreEdits.setDescription(storeEditor8, str);
                // Opcodes 21 and 22 both set the description and then type 5.
                StoreEdits.setType(storeEditor8, 5);
                return Unit.INSTANCE;
            case 22:
                StoreEditor storeEditor9 = (StoreEditor) obj;
                StoreEdits.setDescription(storeEditor9, str);
                StoreEdits.setType(storeEditor9, 5);
                return Unit.INSTANCE;
            case 23:
                // Returns whatever PlaylistManager.r yields for the string and the track.
                return PlaylistManager.r(str, (TrackItem) obj);
            case 24:
                StoreEdits.setDescription((StoreEditor) obj, str);
                return Unit.INSTANCE;
            case 25:
                // obj is the second string; getClass throws NullPointerException if it is null.
                String str2 = (String) obj;
                str2.getClass();
                // Non-blank parts are appended; of two blank parts the longer one is kept.
                if (!StringUtils.isBlank(str2)) {
                    // For example, str "ab" with str2 "c" gives "abc"; only str2 is tested for
                    // blankness, never str.
                    return str.concat(str2);
                }
                // Ties go to str2: str "ab" with str2 "  " returns "  ", while str "abc" with str2
                // " " returns "abc".
                if (str2.length() >= str.length()) {
                    return str2;
                }
                return str;
            case 26:
                StoreEditor storeEditor10 = (StoreEditor) obj;
                KProperty[] kPropertyArr = StoreEdits.delegatedProperties;
                // Sets the label even for blank text, unlike opcode 4.
                storeEditor10.set(SemanticsProperties.LABEL, str);
                return Unit.INSTANCE;
            case 27:
                StoreEdits.setDescription((StoreEditor) obj, str);
                return Unit.INSTANCE;
            case 28:
                StoreEditor storeEditor11 = (StoreEditor) obj;
                // mark is applied to the editor before the description is written.
                StoreEdits.mark(storeEditor11);
                StoreEdits.setDescription(storeEditor11, str);
                return Unit.INSTANCE;
            default:
                // Reached for any opcode outside 0 to 28; sets type 3 before the description.
                StoreEditor storeEditor12 = (StoreEditor) obj;
                StoreEdits.setType(storeEditor12, 3);
                StoreEdits.setDescription(storeEditor12, str);
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception unchanged from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // branch ends with a throw.
        throw (T) thrown;
    }
}
