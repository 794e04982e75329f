/*
 * Packages ten branches of work behind one Kotlin function object. The mode picked at construction
 * decides how invoke treats its single argument and the stored ID. Modes 0 and 1 write the ID into
 * an EditTarget through StoreEdits, and mode 2 turns a Long timestamp into a timer trigger event.
 * The remaining modes take a Database, prepare a statement on upload_batches or upload_files with
 * the ID bound as its only parameter, and map the rows into a TaskRecord, SourceRequest objects, a
 * count or a byte sum. Every prepared statement is closed before invoke leaves, and every failure
 * exits through one rethrow path.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Operations selected by mode; most of them query the upload tables by batch or task ID
public final class BatchDatabaseQuery implements Function1 {
    /**
     * Chooses the branch in invoke: 0 to 8 each have their own case, and any other value,
     * including 9 or a negative number, runs the default byte-sum query.
     */
    public final int mode;
    /**
     * Serves as text for modes 0 and 1, as the trigger ID for mode 2, and as the bound SQL
     * parameter for the rest; mode 8 matches it against the taskId column instead of batchId.
     */
    public final String batchId;

    // Builds a timer trigger for the given ID
    public BatchDatabaseQuery(TriggerEvents unused_ref, String batchId) {
        // The TriggerEvents argument is never read; only the ID is kept, and the mode is fixed so
        // invoke always takes the trigger branch.
        this.mode = 2;
        this.batchId = batchId;
    }

    /**
     * The mode passed here must match the type of the argument later given to invoke, because each
     * branch casts that argument without checking it.
     */
    public BatchDatabaseQuery(String batchId, int mode) {
        this.mode = mode;
        this.batchId = batchId;
    }

    // Runs the operation chosen by mode
    @Override
    public final Object invoke(Object database) {
        try {
            int mode = this.mode;
            String localBatchId = this.batchId;
            // Stays null when a single-row query finds no row, or when a sum has no value, and is
            // then returned as is.
            Object result = null;
            String textResult = null;
            switch (mode) {
                case 0:
                    // Mode 0 only sets the text, while mode 1 below also sets kind 1 before the
                    // label; both return Unit.
                    StoreEdits.setText((EditTarget) database, localBatchId);
                    return Unit.INSTANCE;
                case 1:
                    {
                        EditTarget stmt = (EditTarget) database;
                        StoreEdits.setKind(stmt, 1);
                        StoreEdits.setLabel(stmt, localBatchId);
                        return Unit.INSTANCE;
                    }
                case 2:
                    {
                        Long timestamp = (Long) database;
                        // Calling getClass makes a null timestamp fail with NullPointerException
                        // before the event is built; the Database branches use the same check.
                        timestamp.getClass();
                        // Uses the None option and Timer source, passes the timestamp as the
                        // fourth argument and null for the last two.
                        return TriggerEvents.create(this.batchId, TriggerOption.None, TriggerSource.Timer, timestamp, null, null);
                    }
                case 3:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        // The DELETE runs in a single step, and finally closes the statement even
                        // if binding or stepping throws. Unit is returned whether zero or many
                        // rows were removed.
                        QueryCursor st = db.prepare("DELETE FROM upload_batches WHERE batchId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            st.step();
                        } finally {
                            st.close();
                        }
                        return Unit.INSTANCE;
                    }
                case 4:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        QueryCursor st = db.prepare("SELECT * FROM upload_batches WHERE batchId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            // Column positions are looked up by name once, before stepping, so the
                            // mapping does not depend on the column order that SELECT * returns.
                            int batchIdIndex = CursorUtil.columnIndexOf(st, "batchId");
                            int columnIndex = CursorUtil.columnIndexOf(st, "folderId");
                            int columnIndex2 = CursorUtil.columnIndexOf(st, "taskName");
                            int columnIndex3 = CursorUtil.columnIndexOf(st, "status");
                            int columnIndex4 = CursorUtil.columnIndexOf(st, "totalFiles");
                            int columnIndex5 = CursorUtil.columnIndexOf(st, "completedFiles");
                            int columnIndex6 = CursorUtil.columnIndexOf(st, "failedFiles");
                            int columnIndex7 = CursorUtil.columnIndexOf(st, "uploadedBytes");
                            int columnIndex8 = CursorUtil.columnIndexOf(st, "totalBytes");
                            int columnIndex9 = CursorUtil.columnIndexOf(st, "apiConfigJson");
                            int columnIndex10 = CursorUtil.columnIndexOf(st, "optionsJson");
                            int columnIndex11 = CursorUtil.columnIndexOf(st, "createdAt");
                            int columnIndex12 = CursorUtil.columnIndexOf(st, "updatedAt");
                            // Only the first matching row is read. When there is none, result
                            // stays null and null is returned.
                            if (st.step()) {
                                String string = st.getText(batchIdIndex);
                                String string2 = st.getText(columnIndex);
                                // taskName is the only nullable column here, so textResult stays
                                // null for a SQL NULL.
                                if (!st.isNull(columnIndex2)) {
                                    textResult = st.getText(columnIndex2);
                                }
                                String string3 = st.getText(columnIndex3);
                                int int1 = (int) st.getLong(columnIndex4);
                                int int2 = (int) st.getLong(columnIndex5);
                                int int3 = (int) st.getLong(columnIndex6);
                                long j = st.getLong(columnIndex7);
                                long j2 = st.getLong(columnIndex8);
                                String string4 = st.getText(columnIndex9);
                                String string5 = st.getText(columnIndex10);
                                long j3 = st.getLong(columnIndex11);
                                long j4 = st.getLong(columnIndex12);
                                result = new TaskRecord(string, string2, textResult, string3, int1, int2, int3, j, j2, string4, string5, j3, j4);
                            }
                            // Returning inside try still runs the finally block, so the statement
                            // is closed on both the found and not-found paths.
                            return result;
                        } finally {
                            st.close();
                        }
                    }
                case 5:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        // Unlike mode 8, every matching row is turned into a SourceRequest.
                        QueryCursor st = db.prepare("SELECT * FROM upload_files WHERE batchId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            int int4 = CursorUtil.columnIndexOf(st, "taskId");
                            int int5 = CursorUtil.columnIndexOf(st, "batchId");
                            int int6 = CursorUtil.columnIndexOf(st, "fileName");
                            int int7 = CursorUtil.columnIndexOf(st, "remotePath");
                            int int8 = CursorUtil.columnIndexOf(st, "fileSize");
                            int int9 = CursorUtil.columnIndexOf(st, "mimeType");
                            int int10 = CursorUtil.columnIndexOf(st, "uri");
                            int int11 = CursorUtil.columnIndexOf(st, "status");
                            int int12 = CursorUtil.columnIndexOf(st, "uploadedBytes");
                            int int13 = CursorUtil.columnIndexOf(st, "serverOffset");
                            int int14 = CursorUtil.columnIndexOf(st, "retryCount");
                            int int15 = CursorUtil.columnIndexOf(st, "errorCode");
                            int int16 = CursorUtil.columnIndexOf(st, "errorMessage");
                            int int17 = CursorUtil.columnIndexOf(st, "createdAt");
                            int int18 = CursorUtil.columnIndexOf(st, "updatedAt");
                            // With no matching rows the list is returned empty, never null.
                            ArrayList list = new ArrayList();
                            while (st.step()) {
                                String string = st.getText(int4);
                                String string2 = st.getText(int5);
                                String string3 = st.getText(int6);
                                String string4 = st.getText(int7);
                                long j = st.getLong(int8);
                                // mimeType, errorCode and errorMessage are the nullable columns,
                                // read as null; the other text columns are read directly.
                                String string5 = st.isNull(int9) ? null : st.getText(int9);
                                String string6 = st.getText(int10);
                                String string7 = st.getText(int11);
                                long j2 = st.getLong(int12);
                                long j3 = st.getLong(int13);
                                int int19 = (int) st.getLong(int14);
                                String string8 = st.isNull(int15) ? null : st.getText(int15);
                                String string9 = st.isNull(int16) ? null : st.getText(int16);
                                long j4 = st.getLong(int17);
                                long j5 = st.getLong(int18);
                                list.add(new SourceRequest(string, string2, string3, string4, j, string5, string6, string7, j2, j3, int19, string8, string9, j4, j5));
                            }
                            return list;
                        } finally {
                            st.close();
                        }
                    }
                case 6:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        // Removes only the file rows for the batch; the batch row itself is
                        // deleted by mode 3.
                        QueryCursor st = db.prepare("DELETE FROM upload_files WHERE batchId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            st.step();
                        } finally {
                            st.close();
                        }
                        return Unit.INSTANCE;
                    }
                case 7:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        QueryCursor st = db.prepare("SELECT COUNT(*) FROM upload_files WHERE batchId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            // COUNT(*) always yields one row, so the fallback of 0 applies only if
                            // step returns false.
                            return st.step() ? (int) st.getLong(0) : 0;
                        } finally {
                            st.close();
                        }
                    }
                case 8:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        // The stored ID is matched against taskId here, so this mode expects a
                        // task ID rather than a batch ID.
                        QueryCursor st = db.prepare("SELECT * FROM upload_files WHERE taskId = ?");
                        try {
                            st.bindText(1, localBatchId);
                            int int20 = CursorUtil.columnIndexOf(st, "taskId");
                            int int21 = CursorUtil.columnIndexOf(st, "batchId");
                            int int22 = CursorUtil.columnIndexOf(st, "fileName");
                            int int23 = CursorUtil.columnIndexOf(st, "remotePath");
                            int int24 = CursorUtil.columnIndexOf(st, "fileSize");
                            int int25 = CursorUtil.columnIndexOf(st, "mimeType");
                            int int26 = CursorUtil.columnIndexOf(st, "uri");
                            int int27 = CursorUtil.columnIndexOf(st, "status");
                            int int28 = CursorUtil.columnIndexOf(st, "uploadedBytes");
                            int int29 = CursorUtil.columnIndexOf(st, "serverOffset");
                            int int30 = CursorUtil.columnIndexOf(st, "retryCount");
                            int int31 = CursorUtil.columnIndexOf(st, "errorCode");
                            int int32 = CursorUtil.columnIndexOf(st, "errorMessage");
                            int int33 = CursorUtil.columnIndexOf(st, "createdAt");
                            int int34 = CursorUtil.columnIndexOf(st, "updatedAt");
                            // Only the first row is mapped; with no row, null is returned.
                            if (st.step()) {
                                String string = st.getText(int20);
                                String string10 = st.getText(int21);
                                String string11 = st.getText(int22);
                                String string12 = st.getText(int23);
                                long j6 = st.getLong(int24);
                                String mimeType = st.isNull(int25) ? null : st.getText(int25);
                                String string13 = st.getText(int26);
                                String string14 = st.getText(int27);
                                long j7 = st.getLong(int28);
                                long j8 = st.getLong(int29);
                                int int35 = (int) st.getLong(int30);
                                String string15 = st.isNull(int31) ? null : st.getText(int31);
                                String string16 = st.isNull(int32) ? null : st.getText(int32);
                                long j9 = st.getLong(int33);
                                result = new SourceRequest(string, string10, string11, string12, j6, mimeType, string13, string14, j7, j8, int35, string15, string16, j9, st.getLong(int34));
                            }
                            return result;
                        } finally {
                            st.close();
                        }
                    }
                // Handles mode 9 and every value outside 0 to 8.
                default:
                    {
                        Database db = (Database) database;
                        db.getClass();
                        // Rows with status canceled are left out of the sum. For example, rows of
                        // 100 and 50 bytes where the 50 row is canceled give 100. SUM over no rows
                        // is SQL NULL, so the isNull check returns null rather than 0.
                        QueryCursor st = db.prepare("SELECT SUM(uploadedBytes) FROM upload_files WHERE batchId = ? AND status != 'canceled'");
                        try {
                            st.bindText(1, localBatchId);
                            return (st.step() && !st.isNull(0)) ? Long.valueOf(st.getLong(0)) : result;
                        } finally {
                            st.close();
                        }
                    }
            }
        } catch (Throwable t) {
            // Every Throwable, checked or not, is rethrown unchanged rather than wrapped.
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through without being
        // declared. The RuntimeException return type lets the caller write throw in front of the
        // call.
        throw (T) thrown;
    }
}
