/*
 * Resumes SuspendingWorker.run. Each resume stores the incoming result, sets the top bit of
 * resumeState and calls run again, passing this continuation.
 */
package unnamed;

public final class SuspendContinuation2 extends Continuation2 {
    public Object firstValue;
    public Object result;
    public int resumeState;
    public final SuspendingWorker owner;

    public SuspendContinuation2(SuspendingWorker owner, Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit and keeps the lower bits, so a state of
        // 1 becomes 0x80000001.
        this.resumeState |= Integer.MIN_VALUE;
        return SuspendingWorker.run(this.owner, null, this);
    }
}
