/*
 * Adapts a Callable to RunnableFuture by handing run to a FutureRunner, and lets interruptRunner
 * interrupt the thread executing that runner when state is a TaskResult whose success flag is set.
 * Each method reads the runner field once into a local; run and interruptRunner then null it,
 * after which describeState uses the superclass text.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.locks.LockSupport;

public final class CancellableFutureTask extends AbstractTask implements RunnableFuture {
    public volatile FutureRunner runner;

    public CancellableFutureTask(Callable callable) {
        this.runner = new FutureRunner(this, callable);
    }

    @Override
    public final void interruptRunner() {
        FutureRunner futureRunner;
        Object success = this.state;
        if (success instanceof TaskResult) {
            // Interrupt the thread currently running the task, if any
            if (((TaskResult) success).success && (futureRunner = this.runner) != null) {
                Sentinel sentinel = FutureRunner.PARKED;
                Sentinel sentinel2 = FutureRunner.DONE;
                Runnable value = (Runnable) futureRunner.get();
                if (value instanceof Thread) {
                    InterruptHandler interruptHandler = new InterruptHandler(futureRunner);
                    InterruptHandler.setHandlerThread(interruptHandler, Thread.currentThread());
                    // The swap succeeds only while the slot still holds that same thread, so if
                    // the runner has moved on no interrupt is sent.
                    if (futureRunner.compareAndSet(value, interruptHandler)) {
                        try {
                            ((Thread) value).interrupt();
                        } finally {
                            // The slot becomes DONE either way; if it held PARKED at that moment,
                            // the thread is unparked so it is not left blocked.
                            if (((Runnable) futureRunner.getAndSet(sentinel2)) == sentinel) {
                                LockSupport.unpark((Thread) value);
                            }
                        }
                    }
                }
            }
        }
        this.runner = null;
    }

    @Override
    public final String describeState() {
        FutureRunner futureRunner = this.runner;
        if (futureRunner != null) {
            return "task=[" + futureRunner + "]";
        }
        return super.describeState();
    }

    @Override
    public final void run() {
        FutureRunner futureRunner = this.runner;
        if (futureRunner != null) {
            futureRunner.run();
        }
        this.runner = null;
    }
}
