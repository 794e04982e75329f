/*
 * Reports the progress of a set of DownloadManager downloads to a listener. startTracking and
 * stopTracking add and remove ids in a concurrent key set. pollProgress queries every tracked id
 * at once and calls listener.onProgress once for each returned row. The content observer and the
 * BridgeDispatcher are built with a reference back to this object, and the observer also gets the
 * handler.
 */
package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.Closeable;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadProgressObserver {
    /**
     * Content URI of the app's own downloads, parsed once in the static block at the end of the
     * class.
     */
    public static final Uri DOWNLOADS_URI;
    public boolean observing;
    public final ReactApplicationContext context;
    public final DownloadManager downloadManager;
    public final Handler handler;
    public final DownloadStateListener listener;
    /**
     * Holds boxed Long ids. Because it is a ConcurrentHashMap key set, ids can be added or removed
     * while a poll iterates it without a ConcurrentModificationException.
     */
    public final ConcurrentHashMap.KeySetView trackedIds;
    public final DownloadContentObserver contentObserver;
    public final BridgeDispatcher pollTask;

    public DownloadProgressObserver(ReactApplicationContext reactApplicationContext, DownloadManager downloadManager, Handler handler, DownloadStateListener downloadStateListener) {
        this.context = reactApplicationContext;
        this.downloadManager = downloadManager;
        this.handler = handler;
        this.listener = downloadStateListener;
        this.trackedIds = ConcurrentHashMap.newKeySet();
        this.contentObserver = new DownloadContentObserver(this, handler, 1);
        this.pollTask = new BridgeDispatcher(13, this);
    }

    public static final void pollProgress(DownloadProgressObserver observer) {
        ConcurrentHashMap.KeySetView set = observer.trackedIds;
        // With no tracked ids, nothing is queried and the listener is not called.
        if (!set.isEmpty()) {
            long[] downloadIds = CollectionUtils2.toLongArray(set);
            DownloadManager.Query query = new DownloadManager.Query();
            // The ids go to setFilterById as a copy of the array of the same length, so one query
            // covers every tracked download.
            DownloadManager.Query filterById = query.setFilterById(Arrays.copyOf(downloadIds, downloadIds.length));
            try {
                Cursor cursor = observer.downloadManager.query(filterById);
                // A null cursor ends the poll quietly and the listener is not called.
                if (cursor == null) {
                    return;
                }
                Closeable closeable = cursor;
                try {
                    // Column positions are looked up once, before the row loop, and reused for
                    // every row.
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                    int columnIndex2 = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int columnIndex3 = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int columnIndex4 = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int columnIndex5 = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    while (cursor.moveToNext()) {
                        long j = cursor.getLong(columnIndex);
                        int i = cursor.getInt(columnIndex2);
                        int i2 = cursor.getInt(columnIndex3);
                        // The argument order is id, bytes so far, total bytes, status, reason,
                        // which differs from the order in which the columns are read.
                        observer.listener.onProgress(j, cursor.getLong(columnIndex4), cursor.getLong(columnIndex5), i, i2);
                    }
                } catch (Throwable th) {
                    // On failure the cursor is closed while keeping the original throwable, which
                    // is then rethrown. If it is an Exception, the outer catch logs it.
                    CloseUtil.closeFinally(closeable, th);
                    throw th;
                }
                // On the normal path the cursor is closed only after every row has been reported.
                closeable.close();
            } catch (Exception e) {
                // Any Exception from the query, the listener or the close is logged and swallowed,
                // so a failed poll never reaches the caller.
                Log.e("DownloadProgressObserver", "Error querying all progress: " + e.getMessage());
            }
        }
    }

    public final void startTracking(long j) {
        this.trackedIds.add(Long.valueOf(j));
        // Adding an id that is already tracked leaves the set and the logged total unchanged.
        Log.d("DownloadProgressObserver", "Tracking download: " + j + " (total: " + this.trackedIds.size() + ")");
    }

    public final void stopTracking(long j) {
        Long valueOf = j;
        ConcurrentHashMap.KeySetView set = this.trackedIds;
        // Removing an id that is not tracked does nothing, and the log still prints the remaining
        // count.
        set.remove(valueOf);
        Log.d("DownloadProgressObserver", "Stopped tracking download: " + valueOf.longValue() + " (remaining: " + set.size() + ")");
    }

    static {
        DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    }
}
