/*
 * Holds the saved locals and resume state for the suspending UploadManager.refreshStatus.
 * invokeSuspend stores the resumed value and calls refreshStatus again with this same object.
 */
package unnamed;

public final class StatusContinuation extends Continuation2 {
    public String key;
    public String name;
    public String path;
    public int position;
    public int remaining;
    public int retries;
    public Object result;
    public int state;
    public int step;
    public final UploadManager this$0;

    public StatusContinuation(UploadManager uploadManager, Continuation2 c) {
        super(c);
        this.this$0 = uploadManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of state marks the object as resumed, so refreshStatus can carry on
        // from its saved fields.
        this.state |= Integer.MIN_VALUE;
        return UploadManager.refreshStatus(this.this$0, null, this);
    }
}
