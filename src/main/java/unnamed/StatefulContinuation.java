/*
 * Stores the locals of a suspending UploadManager call between resumptions: options, items, index
 * and offset.
 */
package unnamed;

import com.telrerio.uploaddownload.upload.UploadNotificationOptions;

import java.util.List;

public final class StatefulContinuation extends m62 {
    public UploadNotificationOptions options;
    public List items;
    public int index;
    public long offset;
    public Object result;
    public int resumeState;
    public final UploadManager owner;

    public StatefulContinuation(UploadManager owner, m62 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit keeps the lower bits free for the state number. Passing null plus
        // this object makes the re-entered call rely on the saved fields.
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.updateGlobalNotification(null, this);
    }
}
