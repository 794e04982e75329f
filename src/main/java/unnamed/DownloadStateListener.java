/*
 * Takes each progress report for a system download, given as download id, bytes downloaded, total
 * bytes, status and reason, and applies it to the shared state of a SystemDownloadEngine. The
 * download id is mapped to a task id, and the stored DownloadTask is replaced by a copy that
 * carries the new sizes, status and reason. A report with status 4 and reason 1 or 2 is recorded
 * as waiting to retry; any other report is passed to finishTask. Progress is then sent to
 * eventSink at most once every 300 ms, except that a report with downloaded at or above total
 * always goes out.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public final class DownloadStateListener implements Callback5 {
    public final SystemDownloadEngine engine;

    public DownloadStateListener(SystemDownloadEngine systemDownloadEngine) {
        this.engine = systemDownloadEngine;
    }

    @Override // unnamed.Callback5
    public final Object invoke(Object idArg, Object downloadedArg, Object totalArg, Object statusArg, Object reasonArg) {
        // The arguments arrive as Objects, so these casts throw ClassCastException on other types,
        // and unboxing a null throws NullPointerException.
        Long downloadId = (Long) idArg;
        Long downloaded = (Long) downloadedArg;
        long downloadedBytes = downloaded;
        Long total = (Long) totalArg;
        long totalBytes = total;
        int status = (Integer) statusArg;
        int reason = (Integer) reasonArg;
        SystemDownloadEngine systemDownloadEngine = this.engine;
        ConcurrentHashMap<String, Long> failedTasks = systemDownloadEngine.failedTasks;
        ConcurrentHashMap<String, DownloadTask> tasks = systemDownloadEngine.tasks;
        // A download id with no mapped task id is ignored, and the method just returns Unit.
        String taskId = (String) systemDownloadEngine.downloadIdToTaskId.get(downloadId);
        if (taskId != null) {
            // A missing task only skips the copy; the retry, finish and emit steps below still run
            // for this task id.
            DownloadTask downloadTask = (DownloadTask) tasks.get(taskId);
            if (downloadTask != null) {
                long id = downloadTask.id;
                String url = downloadTask.url;
                String destinationPath = downloadTask.destinationPath;
                String fileName = downloadTask.fileName;
                String mimeType = downloadTask.mimeType;
                // The mask leaves both flags unset, so the new status and reason are taken
                int newStatus = (0x1f & 0x80) != 0 ? downloadTask.status : status;
                int newReason = (0x1f & 0x100) != 0 ? downloadTask.reason : reason;
                // These getClass calls throw NullPointerException before the copy is built if any
                // of the four string fields is null.
                url.getClass();
                destinationPath.getClass();
                fileName.getClass();
                mimeType.getClass();
                // The task is replaced by a new object rather than changed in place, so a reader
                // of the map gets either the whole old record or the whole new one.
                tasks.put(taskId, new DownloadTask(id, url, destinationPath, fileName, mimeType, totalBytes, downloadedBytes, newStatus, newReason));
            }
            ConcurrentHashMap activeTasks = systemDownloadEngine.activeTasks;
            // Only status 4 with reason 1 or 2 counts as waiting to retry, which matches the log
            // text below.
            if (status == 4 && (reason == 1 || reason == 2)) {
                long currentTimeMillis = System.currentTimeMillis();
                Long lastDownloaded = (Long) activeTasks.get(taskId);
                // The waiting state is recorded only when progress has grown. For example, a
                // stored 500 and a new 500 do nothing, while a new 600 replaces the stored value.
                if (lastDownloaded == null || downloadedBytes > lastDownloaded.longValue()) {
                    activeTasks.put(taskId, downloaded);
                    // put returns the previous timestamp, so the log and progressCallback run only
                    // the first time a task enters pendingCallbacks; later reports just refresh
                    // its time.
                    if (systemDownloadEngine.pendingCallbacks.put(taskId, Long.valueOf(currentTimeMillis)) == null) {
                        Log.d("SystemDownloadEngine", "Download " + taskId + " waiting to retry (reason=" + reason + ", downloaded=" + downloadedBytes + ")");
                        systemDownloadEngine.progressCallback.invoke(taskId, Boolean.TRUE, downloaded);
                    }
                }
            } else {
                systemDownloadEngine.finishTask(taskId, downloaded);
            }
            long currentTimeMillis2 = System.currentTimeMillis();
            Long lastEmitted = (Long) failedTasks.get(taskId);
            // A task with no stored time is treated as last emitted at 0, so its first report goes
            // out. If the last emit was at 1000 ms, a report at 1250 is dropped and one at 1300 is
            // sent, unless downloaded is already at least total.
            if (currentTimeMillis2 - (lastEmitted != null ? lastEmitted.longValue() : 0L) >= 300 || downloadedBytes >= totalBytes) {
                failedTasks.put(taskId, Long.valueOf(currentTimeMillis2));
                systemDownloadEngine.eventSink.invoke(taskId, downloaded, total);
            }
        }
        return Unit.INSTANCE;
    }
}
