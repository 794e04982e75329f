/*
 * Holds the state of UploadManager.runScheduler between resumptions: the owning manager, the
 * latest result, and the upload values kept across suspension points.
 */
package unnamed;

import com.telrerio.uploaddownload.upload.UploadApiConfig;
import com.telrerio.uploaddownload.upload.UploadOptions;

import java.util.List;

/**
 * Continuation state for UploadManager.runScheduler.
 */
public final class UploadContinuation extends m62 {

  public final UploadManager owner;
  public Object result;
  public int stateFlags;
  public UploadApiConfig apiConfig;
  public UploadOptions options;
  public TaskRecord uploadState;
  public List parts;
  public int partIndex;
  public String uploadUrl;

  public UploadContinuation(UploadManager owner, m62 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit of stateFlags before calling runScheduler again with this object, so that
    // call sees the flag.
    stateFlags |= Integer.MIN_VALUE;

    return UploadManager.runScheduler(owner, null, this);
  }
}
