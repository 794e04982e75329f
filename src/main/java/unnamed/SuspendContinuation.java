/*
 * Keeps the suspended state of Chunker.collect: the fields hold the saved list, cursor and
 * counters. On resumption, invokeSuspend stores the value, sets the high bit of stateFlags and
 * calls collect again with this frame.
 */
package unnamed;

import java.util.List;

public final class SuspendContinuation extends ContinuationFrame {
    public Object result;
    public int stateFlags;
    public List items;
    public Cursor cursor;
    public int index;
    public int count;
    public final Chunker owner;

    public SuspendContinuation(Chunker owner, CoroutineContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= -2147483648;
        return this.owner.collect(null, this);
    }
}
