/*
 * Continuation wrapper whose r, also reached through q, uses one atomic decision value to choose
 * between resuming at once through u33.a and only setting the decision to 2.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeOnce extends r7a {

    /**
     * newUpdater looks the field up by name and needs it to be a volatile int, so renaming
     * _decision$volatile or dropping volatile makes class initialization throw.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeOnce.class, "_decision$volatile");
    private volatile int _decision$volatile;

    public ResumeOnce(k62 continuation, w82 context) {
        super(continuation, context);
    }

    @Override
    public final void q(Object result) {
        r(result);
    }

    // Moves the decision from 0 to 2, or resumes the intercepted continuation when it is 1.
    @Override
    public final void r(Object result) {
        AtomicIntegerFieldUpdater updater;
        do {
            updater = decisionUpdater;
            int decision = updater.get(this);
            // A failed compareAndSet means another thread changed the value, so the loop reads it
            // again; any value other than 0 or 1 is reported through sdb.g.
            if (decision != 0) {
                if (decision == 1) {
                    u33.a(bt4.c(f), lja.b(result));
                    return;
                }
                sdb.g("Already resumed");
                return;
            }
        } while (!updater.compareAndSet(this, 0, 2));
    }
}
