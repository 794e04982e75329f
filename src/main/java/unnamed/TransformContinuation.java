/*
 * Keeps the transform and the resume value while qm's suspending call is paused; invokeSuspend
 * sets the top bit of label and re-enters owner.a with this object.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class TransformContinuation extends m62 {
    public Function1 transform;
    public Object result;
    public int label;
    public final qm owner;

    public TransformContinuation(qm owner, k62 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(null, this);
    }
}
