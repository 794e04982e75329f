package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloader built on Android's {@link DownloadManager}. It reports enqueued, progressing and failed
 * downloads through the supplied callbacks and retries failed downloads.
 */
public final class SystemDownloadEngine {
    
    public final ReactApplicationContext context;
    public final DownloadManager downloadManager;
    public final DownloadCallback eventSink;
    public final FailureCallback failureCallback;
    public final FileStore helper;
    public final EnqueueCallback enqueueCallback;
    public final DownloadCallback progressCallback;
    public final g62 scope;

    public final ConcurrentHashMap<Long, String> downloadIdToTaskId = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Long> taskIdToDownloadId = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, DownloadTask> failedTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, DownloadTask> pausedTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> pendingCallbacks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> activeTasks = new ConcurrentHashMap<>();
    public final DownloadProgressObserver progressObserver;
    public final CompletionReceiver completionReceiver;
    public final ConcurrentHashMap<String, Integer> retryCounts = new ConcurrentHashMap<>();

    public boolean started = false;
    public boolean receiverRegistered = false;
    public boolean wifiOnly = false;
    public int maxRetries = 3;
    public long retryDelayMs = 1000L;
    public Map<String, String> requestConfig;

    /**
     * Builds the engine with Android download infrastructure and callback sinks.
     *
     * @param context React application context giving access to system services.
     */
    public SystemDownloadEngine(
        ReactApplicationContext context,
        DownloadCallback eventSink,
        FailureCallback failureCallback,
        FileStore helper,
        EnqueueCallback enqueueCallback,
        DownloadCallback progressCallback
    ) {
        this.context = context;
        this.eventSink = eventSink;
        this.failureCallback = failureCallback;
        this.helper = helper;
        this.enqueueCallback = enqueueCallback;
        this.progressCallback = progressCallback;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.scope = xze.a(sq2.a.plus(i3f.b()));
        
        // Initialize progress observer with callback
        this.progressObserver = new DownloadProgressObserver(
            context,
            downloadManager,
            new Handler(Looper.getMainLooper()),
            new DownloadStateListener(this)
        );
        
        // Initialize completion receiver
        this.completionReceiver = new CompletionReceiver(new CompletionDispatcher(0, this));
    }

    /**
     * Enqueues a collection of file downloads and returns their download handles.
     *
     * @param files File descriptors requiring download.
     * @param headers Optional HTTP headers to forward to the DownloadManager.
     * @param notificationTitleTemplate Optional template with {fileName}/{name} placeholders.
     * @return Map keyed by task id containing downloadIds.
     */
    public final LinkedHashMap<String, Long> enqueueBatch(List<FileDownloadRecord> files, Map<String, String> headers, String notificationTitleTemplate) {
        registerReceiver();
        this.requestConfig = headers;
        
        LinkedHashMap<String, Long> results = new LinkedHashMap<>();
        for (FileDownloadRecord file : files) {
            String title = file.name;
            if (notificationTitleTemplate != null) {
                // Expand the template; otherwise the file name is used as the title.
                title = notificationTitleTemplate.replace("{fileName}", file.name).replace("{name}", file.name);
            }
            
            if (file.downloadSign == null || file.url == null) continue;

            String relativePath = file.relativePath;
            long downloadId = enqueueDownload(file.taskId, file.downloadSign, file.url, relativePath, headers, title);
            results.put(file.taskId, downloadId);
        }
        
        Log.d("SystemDownloadEngine", "Batch enqueued " + results.size() + " files");
        return results;
    }

    /**
     * Issues a DownloadManager request that writes directly to the target file.
     *
     * @param fileTaskId Caller-provided task reference.
     * @param downloadSign Server-side job reference.
     * @param url Download target URL.
     * @param relativePath Destination path relative to the public Downloads directory.
     * @param headers Optional HTTP headers.
     * @param title Notification title.
     * @return Assigned download identifier.
     */
    public final long enqueueDownload(String fileTaskId, String downloadSign, String url, String relativePath, Map<String, String> headers, String title) {
        if (!isWithinDownloadsDir(relativePath)) {
            throw new IllegalArgumentException("Destination path is outside the Downloads directory: " + relativePath);
        }

        // Clear any paused state for this task
        pausedTasks.remove(fileTaskId);
        
        registerReceiver();
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Extract filename from relative path
        java.io.File file = new java.io.File(relativePath);
        String filename = file.getName();
        
        Log.d("SystemDownloadEngine", "buildDownloadRequest: relativePath=" + relativePath + ", fileName=" + filename + ", title=" + title);
        
        // Save under the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, relativePath);

        // Set notification title
        request.setTitle(title != null ? title : filename);
        
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addRequestHeader(entry.getKey(), entry.getValue());
            }
        }
        request.setAllowedNetworkTypes(wifiOnly ? DownloadManager.Request.NETWORK_WIFI :
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(!wifiOnly);
        request.setAllowedOverMetered(!wifiOnly);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        long id = downloadManager.enqueue(request);

        // Store mappings in both directions
        downloadIdToTaskId.put(id, fileTaskId);
        taskIdToDownloadId.put(fileTaskId, id);
        
        DownloadTask record = new DownloadTask(id, fileTaskId, downloadSign, url, relativePath, -1L, 0L, 1, 0);
        tasks.put(fileTaskId, record);

        // Start progress tracking for this download
        progressObserver.startTracking(id);

        enqueueCallback.invoke(fileTaskId, id);

        Log.d("SystemDownloadEngine", "Enqueued file " + fileTaskId + " (downloadSign=" + downloadSign + ") -> downloadId=" + id);
        return id;
    }

    private static boolean isWithinDownloadsDir(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, relativePath).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers the internal broadcast receiver if it has not been attached yet.
     */
    public final void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    completionReceiver,
                    filter,
                        Context.RECEIVER_EXPORTED
                );
            } else {
                context.registerReceiver(completionReceiver, filter);
            }
            receiverRegistered = true;
            Log.d("SystemDownloadEngine", "Completion receiver registered");
        }
    }

    /**
     * Invokes the progress callback for a pending task and clears its transient bookkeeping.
     *
     * @param fileTaskId Task identifier.
     * @param totalBytes Optional byte count to report; defaults to the task's downloaded bytes.
     */
    public final void finishTask(String fileTaskId, Long totalBytes) {
        if (pendingCallbacks.remove(fileTaskId) != null) {
            activeTasks.remove(fileTaskId);
            if (totalBytes == null) {
                DownloadTask record = tasks.get(fileTaskId);
                totalBytes = record != null ? record.downloadedBytes : null;
            }
            long total = totalBytes != null ? totalBytes : 0L;
            progressCallback.invoke(fileTaskId, false, total);
        } else {
            activeTasks.remove(fileTaskId);
        }
    }

    /**
     * Decides whether to retry or surface a failure to the caller.
     *
     * @param fileTaskId Client task id.
     * @param record Download metadata.
     * @param errorCode DownloadManager error code.
     */
    public final void handleFailure(String fileTaskId, DownloadTask record, int errorCode) {
        // Don't retry if explicitly paused by user
        if (pausedTasks.containsKey(fileTaskId)) {
            Log.d("SystemDownloadEngine", "Download failure ignored for paused task " + fileTaskId);
            return;
        }
        
        // Check if it's FILE_CONFLICT (no retry)
        if (errorCode == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
            retryCounts.remove(fileTaskId);
            failureCallback.invoke(fileTaskId, false, null, new DownloadError("FILE_CONFLICT", "Destination file already exists"));
            return;
        }

        Integer previous = retryCounts.get(fileTaskId);
        if (previous == null) {
            previous = 0;
            Integer existing = retryCounts.putIfAbsent(fileTaskId, previous);
            if (existing != null) {
                previous = existing;
            }
        }
        int attempt = previous + 1;
        retryCounts.put(fileTaskId, attempt);

        if (attempt <= maxRetries) {
            Log.d("SystemDownloadEngine", "Retry " + attempt + "/" + maxRetries + " for " + fileTaskId);
            ype.c(scope, null, null, new RetryCoroutine(this, attempt, record, fileTaskId, errorCode, null), 3);
        } else {
            Log.d("SystemDownloadEngine", "Max retries exceeded for " + fileTaskId);
            retryCounts.remove(fileTaskId);
            
            String errorMessage = switch (errorCode) {
                case DownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume download";
                case DownloadManager.ERROR_DEVICE_NOT_FOUND -> "External storage not found";
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "File already exists";
                case DownloadManager.ERROR_FILE_ERROR -> "File error";
                case DownloadManager.ERROR_HTTP_DATA_ERROR -> "HTTP data error";
                case DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Insufficient storage space";
                case DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "Too many redirects";
                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Unhandled HTTP code";
                case DownloadManager.ERROR_UNKNOWN -> "Unknown error";
                case DownloadManager.PAUSED_UNKNOWN -> "Paused (unknown reason)";
                case DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "Waiting for WiFi";
                case DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "Waiting for network";
                case DownloadManager.PAUSED_WAITING_TO_RETRY -> "Waiting to retry";
                default -> "Error code: " + errorCode;
            };
            
            failureCallback.invoke(fileTaskId, false, null, new DownloadError("DOWNLOAD_FAILED", errorMessage));
        }
    }

    /**
     * Removes an ongoing download and cleans up its metadata.
     *
     * @param downloadId Native download id.
     * @param fileTaskId Optional task id; looked up from the download id when null.
     */
    public final void cancelDownload(long downloadId, String fileTaskId) {
        downloadManager.remove(downloadId);
        progressObserver.stopTracking(downloadId);
        
        String mappedTaskId = fileTaskId != null ? fileTaskId : downloadIdToTaskId.get(downloadId);
        downloadIdToTaskId.remove(downloadId);
        if (mappedTaskId != null) {
            taskIdToDownloadId.remove(mappedTaskId);
            tasks.remove(mappedTaskId);
            failedTasks.remove(mappedTaskId);
            pausedTasks.remove(mappedTaskId);
            retryCounts.remove(mappedTaskId);
            finishTask(mappedTaskId, null);
        }
        
        Log.d("SystemDownloadEngine", "Cancelled download (downloadId=" + downloadId + ", fileTaskId=" + mappedTaskId + ")");
    }

    /**
     * Pauses an active download by removing it from DownloadManager but keeping metadata
     * for later resumption.
     *
     * @param fileTaskId Task identifier.
     */
    public final void pauseDownload(String fileTaskId) {
        // Get the download record
        DownloadTask record = tasks.get(fileTaskId);
        if (record == null) {
            return;
        }

        // Find the download ID for this task
        Long downloadId = taskIdToDownloadId.get(fileTaskId);
        if (downloadId == null) {
            return;
        }
        
        // Move to paused tasks (so failure handling won't retry)
        pausedTasks.put(fileTaskId, record);
        
        // Cancel the download in DownloadManager
        downloadManager.remove(downloadId);
        progressObserver.stopTracking(downloadId);
        downloadIdToTaskId.remove(downloadId);
        taskIdToDownloadId.remove(fileTaskId);
        tasks.remove(fileTaskId);
        retryCounts.remove(fileTaskId);
        finishTask(fileTaskId, null);

        Log.d("SystemDownloadEngine", "Paused download " + fileTaskId + " (downloaded: " + record.downloadedBytes + "/" + record.totalBytes + ")");
    }

    /**
     * Cancels and clears all active downloads and state tracking.
     */
    public final void destroy() {
        stop();
        xze.b(scope, null);
        
        // Cancel all active system downloads
        for (Long downloadId : downloadIdToTaskId.keySet()) {
            try {
                downloadManager.remove(downloadId);
            } catch (Exception e) {
                Log.w("SystemDownloadEngine", "Error canceling download " + downloadId + ": " + e.getMessage());
            }
        }
        
        // Clear all state
        downloadIdToTaskId.clear();
        taskIdToDownloadId.clear();
        tasks.clear();
        failedTasks.clear();
        pausedTasks.clear();
        retryCounts.clear();
        
        // Finish all pending callbacks
        for (String fileTaskId : (List<String>) jt1.q0(pendingCallbacks.keySet())) {
            finishTask(fileTaskId, null);
        }
        
        Log.d("SystemDownloadEngine", "SystemDownloadEngine destroyed");
    }

    /**
     * Detaches from the engine without canceling underlying DownloadManager tasks.
     */
    public final void detach() {
        stop();
        xze.b(scope, null);
        
        downloadIdToTaskId.clear(); 
        taskIdToDownloadId.clear(); 
        tasks.clear();
        failedTasks.clear();
        pausedTasks.clear();
        retryCounts.clear();
        
        // Finish all pending callbacks
        for (String fileTaskId : (List<String>) jt1.q0(pendingCallbacks.keySet())) {
            finishTask(fileTaskId, null);
        }
        
        Log.d("SystemDownloadEngine", "SystemDownloadEngine detached without canceling system downloads");
    }

    /**
     * Overrides the Wi-Fi-only enforcement flag.
     *
     * @param enabled True to restrict downloads to Wi-Fi.
     */
    public final void setWifiOnly(boolean enabled) {
        this.wifiOnly = enabled;
    }

    /**
     * Configures maximum retries and the delay used between attempts.
     *
     * @param max Maximum retry count.
     * @param delayMs Delay between retries.
     * @param headers Optional request headers to keep.
     */
    public final void setRetryConfig(int max, long delayMs, Map<String, String> headers) {
        this.maxRetries = max;
        this.retryDelayMs = delayMs;
        this.requestConfig = headers;
        Log.d("SystemDownloadEngine", "Retry config: maxRetries=" + max + ", retryDelayMs=" + delayMs);
    }

    /**
     * Begins observing progress updates and listens for DownloadManager completion intents.
     */
    public final void start() {
        if (started) return;
        started = true;
        
        registerReceiver();
        DownloadProgressObserver observer = progressObserver;
        if (!observer.running) {
            observer.running = true;
            try {
                observer.context.getContentResolver().registerContentObserver(DownloadProgressObserver.DOWNLOADS_URI, true, observer.contentObserver);
                Log.d("DownloadProgressObserver", "ContentObserver registered");
            } catch (Exception e) {
                Log.w("DownloadProgressObserver", "Failed to register ContentObserver: " + e.getMessage());
            }
            // Poll in addition to content change notifications
            observer.handler.postDelayed(observer.pollTask, 500L);
            Log.d("DownloadProgressObserver", "Progress observer started with 500ms polling interval");
        }
        
        Log.d("SystemDownloadEngine", "SystemDownloadEngine started");
    }

    /**
     * Stops listening to native download events and progress updates.
     */
    public final void stop() {
        // The receiver is registered by an enqueue too, so it is released whether or not start() ran.
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(completionReceiver);
                Log.d("SystemDownloadEngine", "Completion receiver unregistered");
            } catch (Exception e) {
                Log.w("SystemDownloadEngine", "Failed to unregister receiver: " + e.getMessage());
            }
            receiverRegistered = false;
        }
        if (!started) return;
        started = false;
        
        DownloadProgressObserver observer = progressObserver;
        observer.running = false;
        observer.handler.removeCallbacks(observer.pollTask);
        try {
            observer.context.getContentResolver().unregisterContentObserver(observer.contentObserver);
        } catch (Exception e) {
            Log.w("DownloadProgressObserver", "Failed to unregister ContentObserver: " + e.getMessage());
        }
        observer.trackedIds.clear();
        Log.d("DownloadProgressObserver", "Progress observer stopped");
        
        Log.d("SystemDownloadEngine", "SystemDownloadEngine stopped");
    }

    /**
     * Fetches the content URI DownloadManager reports for a completed download.
     * 
     * @param downloadId Native download manager ID
     * @return URI string or null if it cannot be resolved
     */
    public final String getDownloadedUri(long downloadId) {
        try {
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            return uri != null ? uri.toString() : null;
        } catch (Exception e) {
            Log.w("SystemDownloadEngine", "Unable to resolve content URI for download " + downloadId + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the local file behind a destination given as a file:// URI, an absolute path or a path
     * relative to the public Downloads directory. Blank values and content:// URIs are ignored.
     *
     * @param engine Owning engine.
     * @param destination Destination reference.
     */
    public static final void deleteDestinationFile(SystemDownloadEngine engine, String destination) {
        boolean blank = t7b.J(destination);
        File file = null;
        if (!blank && !destination.startsWith("content://")) {
            if (destination.startsWith("file://")) {
                String path = Uri.parse(destination).getPath();
                if (path != null) {
                    file = new File(path);
                }
            } else if (destination.startsWith(File.separator)) {
                file = new File(destination);
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), destination);
            }
        }
        try {
            if (file != null && file.exists() && !file.delete()) {
                Log.w("SystemDownloadEngine", "Failed to delete destination file: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w("SystemDownloadEngine", "Failed to delete destination file: " + e.getMessage());
        }
    }

}
