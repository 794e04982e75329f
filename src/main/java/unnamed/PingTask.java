/*
 * On execute, sets the stream's state to 9. When the session's executed count has reached min, it
 * also advances min, stores a time one second ahead in state and posts a ping PoolCleanupTask.
 * checkTimeout throws SocketTimeoutException once isTimedOut reports true.
 */
package unnamed;

import java.net.SocketTimeoutException;

public final class PingTask extends BaseTask {
    public final ActiveStream stream;

    public PingTask(ActiveStream stream) {
        super();
        this.stream = stream;
    }

    public final void checkTimeout() throws SocketTimeoutException {
        if (isTimedOut()) {
            throw new SocketTimeoutException("timeout");
        }
    }

    @Override
    public final void execute() {
        this.stream.setState(9);
        SessionHandler sessionHandler = this.stream.session;
        synchronized (sessionHandler) {
            // While executed is below min, returns without changing the session or posting
            // anything.
            if (sessionHandler.executed < sessionHandler.min) {
                return;
            }
            sessionHandler.min++;
            // System.nanoTime() plus 1,000,000,000 ns is one second from now.
            sessionHandler.state = System.nanoTime() + 1000000000;
        }
        // Posted with zero delay, after the lock is released.
        sessionHandler.handle.postDelayed(new PoolCleanupTask(sessionHandler.name + " ping", sessionHandler, 1), 0L);
    }
}
