/*
 * Keeps the suspended state of Resolver.resolve between suspension points: the fields hold its
 * saved locals, and result receives the resumed value. On resumption, invokeSuspend stores that
 * value, sets the high bit of stateFlags and calls resolve again, passing null for the arguments
 * and this frame as the continuation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CloseableContinuation extends ContinuationFrame {
    public Object result;
    public int stateFlags;
    public CollectorState lock;
    public AutoCloseable resource;
    public Scope scope;
    public long offset;
    public String key;
    public Source source;
    public Function1 transform;
    public final Resolver owner;

    public CloseableContinuation(Resolver owner, ContinuationFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= -2147483648;
        return this.owner.resolve(null, null, null, this);
    }
}
