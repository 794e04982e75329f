/*
 * Stores the state of a suspended UploadManager.upload call in fields so that it can resume later.
 * Resuming goes through invokeSuspend, which hands this same object back to upload.
 */
package unnamed;

import com.telrerio.uploaddownload.upload.UploadApiConfig;
import com.telrerio.uploaddownload.upload.UploadOptions;

public final class UploadContinuation2 extends Continuation2
{
	/**
	 * stateIndex records the resume point, and suspendFlags carries the sign-bit marker set below.
	 */
	public int stateIndex;
	public int suspendFlags;
	public Object lastResult;
	public final UploadManager uploader;
	public ConfigHolder fileSource;
	public Object fileHandle;
	public String fileName;
	public String mimeType;
	public Object targetPath;
	public UploadApiConfig apiConfig;
	public String remoteUrl;
	public UploadOptions uploadOptions;
	public SourceResult errorHandler;
	public SourceRequest progressListener;
	public SourceRequest completionListener;
	public TaskRecord uploadTask;
	public long totalBytes;
	public long bytesSent;
	public ChunkPlan chunkPlan;
	public long bytesRemaining;
	public long chunkOffset;
	public ProgressTracker progressTracker;
	public SourceResult retryPolicy;
	public long startTime;
	public SourceRequest cancelListener;
	public long lastProgressTime;
	public long deadline;
	public int retryCount;
	public long elapsedTime;
	public SourceRequest finishListener;

	public UploadContinuation2(final UploadManager uploader, final Continuation2 continuation2) {
        super(continuation2);
        this.uploader = uploader;
    }

	@Override
	public final Object invokeSuspend(final Object lastResult) {
		this.lastResult = lastResult;
		// The sign bit is set before re-entering upload, which receives this continuation and null
		// for every other argument. lastResult keeps the value the call was resumed with.
		this.suspendFlags |= Integer.MIN_VALUE;
		return this.uploader.upload(null, null, null, null, this);
	}
}
