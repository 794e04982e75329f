/*
 * Suspendable block with two modes, chosen by state and fixed by the constructor used: mode 0
 * queries a ContentResolver for one column and hands the first row to a callback, while mode 1
 * launches one upload job per SourceRequest and registers it in the UploadManager's pendingTasks.
 * The fields are typed Object because each mode stores different types in them, and create casts
 * them back per mode to build a fresh copy that holds the scope. invoke always goes through create
 * and then runs invokeSuspend with Unit, so scope is set before invokeSuspend reads it.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telrerio.uploaddownload.upload.UploadApiConfig;
import com.telrerio.uploaddownload.upload.UploadOptions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProcessBatchFilesBlock extends ldb implements Function2 {

    /**
     * Shared slot: the selection string in mode 0, the list of SourceRequest in mode 1; resolver,
     * uri, config and options are paired the same way by the two constructors.
     */
    public final Object items;
    public final Object resolver;
    public final Object uri;
    public final Object config;
    public final Object options;
    /**
     * In mode 0 this holds the name of the column that is queried and read.
     */
    public final String batchId;
    public Object scope;
    /**
     * 0 selects the query mode and 1 the upload mode; every switch sends any value other than 0
     * down the upload path.
     */
    public final int state;

    public ProcessBatchFilesBlock(String column, ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs, Function2 function2, k62 continuation) {
        super(2, continuation);
        this.state = 0;
        this.batchId = column;
        this.resolver = contentResolver;
        this.uri = uri;
        this.items = selection;
        this.config = selectionArgs;
        this.options = function2;
    }

    public ProcessBatchFilesBlock(List list, UploadManager uploadManager, String batchId, TaskRecord taskRecord, UploadApiConfig uploadApiConfig, UploadOptions uploadOptions, k62 continuation) {
        super(2, continuation);
        this.state = 1;
        this.items = list;
        this.resolver = uploadManager;
        this.batchId = batchId;
        this.uri = taskRecord;
        this.config = uploadApiConfig;
        this.options = uploadOptions;
    }

    @Override
    public final k62 create(Object obj, k62 continuation) {
        switch (this.state) {
            case 0 -> {
                ContentResolver contentResolver = (ContentResolver) this.resolver;
                Uri uri = (Uri) this.uri;
                String selection = (String) this.items;
                String[] selectionArgs = (String[]) this.config;
                Function2 function2 = (Function2) this.options;
                ProcessBatchFilesBlock block = new ProcessBatchFilesBlock(this.batchId, contentResolver, uri, selection, selectionArgs, function2, continuation);
                block.scope = obj;
                return block;
            }
            default -> {
                List filesToProcess = (List) this.items;
                UploadManager uploadManager = (UploadManager) this.resolver;
                TaskRecord taskRecord = (TaskRecord) this.uri;
                UploadApiConfig config = (UploadApiConfig) this.config;
                UploadOptions uploadOptions = (UploadOptions) this.options;
                ProcessBatchFilesBlock processBatchFilesBlock = new ProcessBatchFilesBlock(filesToProcess, uploadManager, this.batchId, taskRecord, config, uploadOptions, continuation);
                processBatchFilesBlock.scope = obj;
                return processBatchFilesBlock;
            }
        }
    }

    @Override
    public final Object invoke(Object object, Object continuation) {
        f92 coroutineScope = (f92) object;
        switch (state) {
            case 0 -> {
                // The cast holds because create returns a ProcessBatchFilesBlock in either mode.
                return ((ProcessBatchFilesBlock) create(coroutineScope, (k62) continuation)).invokeSuspend(Unit.INSTANCE);
            }
            default -> {
                return ((ProcessBatchFilesBlock) create(coroutineScope, (k62) continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object object) {
        try {
            f92 coroutineScope = (f92) scope;
            switch (state) {
                case 0 -> {
                    sse.c(object);
                    // The projection holds only the single column named by batchId.
                    String[] projection = new String[]{batchId};
                    ContentResolver contentResolver = (ContentResolver) resolver;
                    Uri uri = (Uri) this.uri;
                    String selection = (String) this.items;
                    String[] selectionArgs = (String[]) this.config;
                    Object result = null;
                    // lue.b may return null; then the callback is not invoked and null is
                    // returned.
                    Cursor cursor = lue.b(contentResolver, uri, projection, selection, selectionArgs, null);
                    if (cursor != null) {
                        Closeable closeable = cursor;
                        Function2 function2 = (Function2) options;
                        try {
                            Cursor cursor1 = (Cursor) closeable;
                            xze.d(coroutineScope);
                            // getColumnIndexOrThrow throws IllegalArgumentException when the
                            // column is absent, and that goes through the catch below.
                            int columnIndexOrThrow = cursor1.getColumnIndexOrThrow(batchId);
                            // Only the cursor positioned on its first row is handed over; for an
                            // empty cursor moveToFirst is false and result stays null.
                            if (cursor1.moveToFirst()) {
                                result = function2.invoke(cursor1, new Integer(columnIndexOrThrow));
                            }
                        } catch (Throwable throwable) {
                            // On any failure the throwable is rethrown after mve.b receives the
                            // cursor and the throwable in the finally; the close call below runs
                            // only on the normal path.
                            try {
                                throw throwable;
                            } finally {
                                mve.b(closeable, throwable);
                            }
                        }
                        closeable.close();
                    }
                    return result;
                }
                default -> {
                    sse.c(object);
                    List sourceRequests = (List) items;
                    UploadManager uploadManager = (UploadManager) resolver;
                    TaskRecord taskRecord = (TaskRecord) uri;
                    UploadApiConfig config = (UploadApiConfig) this.config;
                    UploadOptions uploadOptions = (UploadOptions) this.options;

                    // Collects only the jobs started here; duplicates are left out.
                    List jobs = new ArrayList();
                    for (Object item : sourceRequests) {
                        SourceRequest sourceRequest = (SourceRequest) item;
                        String taskId = sourceRequest.taskId;
                        String fileName = sourceRequest.fileName;
                        uploadManager.emitLog("debug", "runScheduler", "Launching upload job for file", zu6.f(new Pair[]{
                                new Pair("taskId", taskId),
                                new Pair("fileName", fileName),
                                new Pair("batchId", batchId)
                        }));
                        CoroutineWorker3 block2 = new CoroutineWorker3(uploadManager, sourceRequest, taskRecord, config, uploadOptions, null, 14);
                        // The job is created with i92.LAZY, and start is called only after it wins
                        // the pendingTasks slot.
                        pu5 job = ype.a(coroutineScope, null, i92.LAZY, block2, 1);
                        // putIfAbsent returns the existing job when taskId is already registered,
                        // by an earlier batch or an earlier item of this list; the new job is then
                        // passed to d(null) and not started here. Example: items with task ids A,
                        // B, A and an empty map start two jobs and return a list of two.
                        if (uploadManager.pendingTasks.putIfAbsent(taskId, job) != null) {
                            uploadManager.emitLog("warn", "runScheduler", "Job already exists, cancelling new job", MapOfUtil.mapOf("taskId", taskId));
                            job.d(null);
                            job = null;
                        } else {
                            job.start();
                        }
                        if (job != null) {
                            jobs.add(job);
                        }
                    }
                    // The list is empty when every task id was already registered or the input
                    // list was empty.
                    return jobs;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
