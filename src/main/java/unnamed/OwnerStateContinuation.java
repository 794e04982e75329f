/*
 * Continuation that, when resumed, stores the incoming result, sets the sign bit of label and
 * calls back into the owner's resume with itself.
 */
package unnamed;

public final class OwnerStateContinuation extends Continuation2 {
    public ArgumentsHolder args;
    public Object result;
    public int label;
    public final OwnerState owner;

    public OwnerStateContinuation(OwnerState owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE keeps the low 31 bits, so label & Integer.MAX_VALUE still
        // yields the stored state number.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(this);
    }
}
