/*
 * Continuation for a suspend function: on resumption it stores the value, flags label and calls
 * the owner's execute again, passing itself.
 */
package unnamed;

public final class SuspendStateMachine extends Continuation2 {
    public final SuspendFunction owner;
    /**
     * Value handed to invokeSuspend, kept here for the owner to read after re-entry.
     */
    public Object resumeValue;
    public int label;

    public SuspendStateMachine(SuspendFunction suspendFunction, Continuation2 continuation2) {
        super(continuation2);
        this.owner = suspendFunction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resumeValue = obj;
        // high bit marks this call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, null, null, this);
    }
}
