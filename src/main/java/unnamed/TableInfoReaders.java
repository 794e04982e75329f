package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Room's TableInfo readers (foreign keys, index columns), moved out of DbUtils: library internals that
 * nothing built calls.
 */
public abstract class TableInfoReaders {
    public static final List readForeignKeyRows(QueryCursor cursor) {
        int idColumnIndex = StatementColumns.columnIndex(cursor, "id");
        int seqColumnIndex = StatementColumns.columnIndex(cursor, "seq");
        int fromColumnIndex = StatementColumns.columnIndex(cursor, "from");
        int toColumnIndex = StatementColumns.columnIndex(cursor, "to");
        ItemListBuilder rows = CollectionOps.newListBuilder();
        while (cursor.moveToNext()) {
            // SQLite returns integers as longs; id and seq are narrowed to int here.
            int id = (int) cursor.getLong(idColumnIndex);
            int seq = (int) cursor.getLong(seqColumnIndex);
            String from = cursor.getString(fromColumnIndex);
            String to = cursor.getString(toColumnIndex);
            // The constructor takes from, id, to, seq in that order, not the order the columns
            // were read in.
            rows.add(new ForeignKeyRow(from, id, to, seq));
        }
        return ListOps.toResultList(CollectionOps.build(rows));
    }

    public static final IndexInfo readIndexInfo(Database database, String indexName, boolean isUnique) {
        // Backticks quote the index name so names with spaces or keywords still parse.
        QueryCursor cursor = database.query("PRAGMA index_xinfo(`" + indexName + "`)");
        IndexInfo indexInfo = null;
        try {
            QueryCursor queryCursor = cursor;
            int seqnoColumnIndex = StatementColumns.columnIndex(queryCursor, "seqno");
            int cidColumnIndex = StatementColumns.columnIndex(queryCursor, "cid");
            int nameColumnIndex = StatementColumns.columnIndex(queryCursor, "name");
            int descColumnIndex = StatementColumns.columnIndex(queryCursor, "desc");
            // If any column is missing (index -1), indexInfo stays null and null is returned after
            // the cursor is closed.
            if (seqnoColumnIndex != -1 && cidColumnIndex != -1 && nameColumnIndex != -1 && descColumnIndex != -1) {
                Map columnOrders = new LinkedHashMap();
                Map orderAsc = new LinkedHashMap();
                while (queryCursor.moveToNext()) {
                    // SQLite reports cid -1 for the rowid and -2 for an expression, so such rows
                    // add no column name.
                    if (((int) queryCursor.getLong(cidColumnIndex)) < 0) {
                        continue;
                    } else {
                        int seqno = (int) queryCursor.getLong(seqnoColumnIndex);
                        String name = queryCursor.getString(nameColumnIndex);
                        // A desc value of 1 gives "DESC"; 0 gives "ASC".
                        String order = queryCursor.getLong(descColumnIndex) > 0L ? "DESC" : "ASC";
                        // Both maps are keyed by seqno, so after sorting, the name list and the
                        // order list line up position by position.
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
                StatementCloser.closeAfter(cursor, th);
            }
        }
        StatementCloser.closeAfter(cursor, null);
        return indexInfo;
    }
}
