package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; never instantiated.
 */
public abstract class DbUtils {
    /**
     * Hashes at most the first 1,000,000 bytes with MD5 and writes each digest byte as two
     * lowercase hex digits. modified is then appended in decimal, so a changed timestamp changes
     * the result even when the content is the same. A null path throws NullPointerException. A
     * missing file throws FileNotFoundException, rethrown undeclared through sneakyThrow.
     */
    public static final String fileChecksum(long modified, String path) throws FileNotFoundException {
        try {
            path.getClass();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            try {
                FileInputStream fileInputStream = fis;
                byte[] buffer = new byte[65536];
                int total = 0;
                // Only the first 1,000,000 bytes of the file are hashed
                while (true) {
                    int read = fileInputStream.read(buffer);
                    int bytesRead = read;
                    // read returns -1 at end of file, so a short or empty file ends the loop with
                    // whatever was hashed.
                    if (read > 0 && total < 1000000) {
                        int remaining = 1000000 - total;
                        // Clamps the last chunk to the cap. After 15 full reads, total is 983,040,
                        // so only 16,960 bytes of the next 65,536 are hashed.
                        if (bytesRead > remaining) {
                            bytesRead = remaining;
                        }
                        digest.update(buffer, 0, bytesRead);
                        total += bytesRead;
                        if (total >= 1000000) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Throwable th) {
                // On failure the stream is closed with the original throwable; on success it is
                // closed just below.
                try {
                    throw th;
                } finally {
                    CloseSupport.closeAfter(fis, th);
                }
            }
            fis.close();
            byte[] digestBytes = digest.digest();
            digestBytes.getClass();
            StringBuilder checksum = new StringBuilder();
            checksum.append((CharSequence) "");
            int count = 0;
            for (byte item : digestBytes) {
                count++;
                if (count > 1) {
                    checksum.append((CharSequence) "");
                }
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(item)}, 1));
                checksum.append((CharSequence) format);
            }
            checksum.append((CharSequence) "");
            String sb = checksum.toString();
            return sb + modified;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds one ForeignKeyRow per cursor row, locating columns by name. id and seq are narrowed
     * from long to int. The cursor is left open here.
     */
    public static final List readForeignKeyRows(QueryCursor cursor) {
        int idColumnIndex = StatementColumns.columnIndex(cursor, "id");
        int seqColumnIndex = StatementColumns.columnIndex(cursor, "seq");
        int fromColumnIndex = StatementColumns.columnIndex(cursor, "from");
        int toColumnIndex = StatementColumns.columnIndex(cursor, "to");
        ItemListBuilder rows = CollectionOps.newListBuilder();
        while (cursor.moveToNext()) {
            int id = (int) cursor.getLong(idColumnIndex);
            int seq = (int) cursor.getLong(seqColumnIndex);
            String from = cursor.getString(fromColumnIndex);
            String to = cursor.getString(toColumnIndex);
            rows.add(new ForeignKeyRow(from, id, to, seq));
        }
        return ListOps.toResultList(CollectionOps.build(rows));
    }

    public static final IndexInfo readIndexInfo(Database database, String indexName, boolean isUnique) {
        // index_xinfo lists key columns and also auxiliary ones.
        QueryCursor cursor = database.query("PRAGMA index_xinfo(`" + indexName + "`)");
        IndexInfo indexInfo = null;
        try {
            QueryCursor queryCursor = cursor;
            int seqnoColumnIndex = StatementColumns.columnIndex(queryCursor, "seqno");
            int cidColumnIndex = StatementColumns.columnIndex(queryCursor, "cid");
            int nameColumnIndex = StatementColumns.columnIndex(queryCursor, "name");
            int descColumnIndex = StatementColumns.columnIndex(queryCursor, "desc");
            // Returns null when any of the four expected columns is absent.
            if (seqnoColumnIndex != -1 && cidColumnIndex != -1 && nameColumnIndex != -1 && descColumnIndex != -1) {
                Map columnOrders = new LinkedHashMap();
                Map orderAsc = new LinkedHashMap();
                while (queryCursor.moveToNext()) {
                    // SQLite reports cid -1 for the rowid and -2 for expression columns. Skipping
                    // them keeps only real table columns.
                    if (((int) queryCursor.getLong(cidColumnIndex)) < 0) {
                        continue;
                    } else {
                        int seqno = (int) queryCursor.getLong(seqnoColumnIndex);
                        String name = queryCursor.getString(nameColumnIndex);
                        // Any desc value above zero counts as descending.
                        String order = queryCursor.getLong(descColumnIndex) > 0L ? "DESC" : "ASC";
                        // Both maps are keyed by seqno, so a repeated seqno keeps the last row's
                        // name and order.
                        columnOrders.put(Integer.valueOf(seqno), name);
                        orderAsc.put(Integer.valueOf(seqno), order);
                    }
                }
                Iterable sortedColumns = (Iterable) ListOps.orderedBy((Iterable) columnOrders.entrySet(), new IndexedComparator(9));
                ArrayList columnNameList = new ArrayList(CollectionOps.sizeOrDefault(sortedColumns, 10));
                for (Map.Entry entry : (Iterable<Map.Entry>) sortedColumns) {
                    columnNameList.add((String) entry.getValue());
                }
                List columnNames = ListOps.toList(columnNameList);
                Iterable sortedOrders = (Iterable) ListOps.orderedBy((Iterable) orderAsc.entrySet(), new IndexedComparator(10));
                ArrayList orderList = new ArrayList(CollectionOps.sizeOrDefault(sortedOrders, 10));
                for (Map.Entry entry : (Iterable<Map.Entry>) sortedOrders) {
                    orderList.add((String) entry.getValue());
                }
                List orders = ListOps.toList(orderList);
                indexInfo = new IndexInfo(indexName, isUnique, columnNames, orders);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // The cursor is closed on both the failure and the normal path.
                StatementCloser.closeAfter(cursor, th);
            }
        }
        StatementCloser.closeAfter(cursor, null);
        return indexInfo;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
