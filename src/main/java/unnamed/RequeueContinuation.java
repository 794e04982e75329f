/*
 * Holds the suspended state of UploadManager.requeuePaused, keeping the name and items across
 * suspensions. Each resume stores the result, sets the top bit of state and re-enters
 * requeuePaused with this continuation.
 */
package unnamed;

import java.util.List;

public final class RequeueContinuation extends SuspendContinuation {
    public String name;
    public List items;
    public Object result;
    public int state;
    public final UploadManager owner;

    public RequeueContinuation(UploadManager uploadManager, SuspendContinuation continuation) {
        super(continuation);
        this.owner = uploadManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return UploadManager.requeuePaused(this.owner, null, this);
    }
}
