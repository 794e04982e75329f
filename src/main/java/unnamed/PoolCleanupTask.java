/*
 * Named task whose executeTask runs one of several maintenance jobs on target, chosen by kind.
 * Kind 0 trims and, when needed, rebuilds a DownloadManager, and kind 1 pings the DlnaHttpServer
 * of a DlnaSessionHandler. Kind 2 evicts idle pooled connections, and any other kind invokes a
 * CallbackHandler. Only kind 2 computes its return value, a delay derived from idle times; the
 * others return -1L. The two constructors store the same fields and differ only in parameter
 * order.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PoolCleanupTask extends NamedTask {

    public final int kind;

    public final Object target;

    public PoolCleanupTask(Object obj, String namePrefix, int kind) {
        super(namePrefix, true);
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final long executeTask() {
        int kind = this.kind;
        int inUseCount = 0;
        Object obj = this.target;
        switch (kind) {
            case 0:
                DownloadManager downloadManager = (DownloadManager) obj;
                synchronized (downloadManager) {
                    // Work happens only while the manager is initialized and not closed, and it
                    // runs under the manager's monitor.
                    if (downloadManager.initialized && !downloadManager.closed) {
                        try {
                            downloadManager.trimToSize();
                        } catch (IOException e) {
                            // A trim failure is only recorded; the rebuild check still runs.
                            downloadManager.trimFailed = true;
                        }
                        try {
                            if (downloadManager.needsRebuild()) {
                                downloadManager.rebuild();
                                // The operation count restarts at zero only after a successful
                                // rebuild.
                                downloadManager.operationCount = 0;
                            }
                        } catch (IOException e) {
                            downloadManager.rebuildFailed = true;
                            // After a failed rebuild, the writer is replaced by one wrapping a
                            // FallbackSink.
                            downloadManager.writer = new BufferedSinkWrapper(new FallbackSink());
                        }
                    }
                }
                return -1L;
            case 1:
                DlnaSessionHandler dlnaSessionHandler = (DlnaSessionHandler) obj;
                dlnaSessionHandler.getClass();
                try {
                    DlnaHttpServer dlnaHttpServer = dlnaSessionHandler.server;
                    dlnaHttpServer.ping(2, 0, false);
                } catch (IOException e) {
                    // Any IOException from the ping closes the session and passes the exception
                    // along.
                    dlnaSessionHandler.close(2, 2, e);
                }
                return -1L;
            case 2:
                // Evicts the longest-idle connection once it outlives the keep-alive or too many are idle;
                // otherwise returns the delay until the next run.
                ConnectionPool connectionPool = (ConnectionPool) obj;
                long now = System.nanoTime();
                Iterator<PooledConnection> iterator = ((ConcurrentLinkedQueue) connectionPool.connections).iterator();
                // Starting at Long.MIN_VALUE makes the first idle connection always become the
                // candidate.
                long longestIdleNs = Long.MIN_VALUE;
                PooledConnection oldConnection = null;
                int idleCount = 0;
                while (iterator.hasNext()) {
                    PooledConnection realConnection = iterator.next();
                    realConnection.getClass();
                    synchronized (realConnection) {
                        // Connections with active calls only raise inUseCount; idle ones are
                        // ranked by time elapsed since idleAtNs.
                        if (connectionPool.activeCallCount(realConnection, now) > 0) {
                            inUseCount++;
                        } else {
                            idleCount++;
                            long idleNs = now - realConnection.idleAtNs;
                            if (idleNs > longestIdleNs) {
                                longestIdleNs = idleNs;
                                oldConnection = realConnection;
                            }
                        }
                    }
                }
                long keepAliveNs = connectionPool.keepAliveDurationNs;
                // Nothing is evicted while the longest idle time is under the keep-alive and at
                // most 5 connections are idle. For example, with a keep-alive of 300 s, a longest
                // idle of 120 s and 2 idle connections, this returns 180 s in nanoseconds, the
                // moment that connection expires.
                if (longestIdleNs < keepAliveNs && idleCount <= 5) {
                    if (idleCount > 0) {
                        return keepAliveNs - longestIdleNs;
                    }
                    // With only busy connections it waits one full keep-alive; with no connections
                    // at all it returns -1L.
                    if (inUseCount > 0) {
                        return keepAliveNs;
                    }
                    return -1L;
                }
                // Reaching here requires at least one idle connection, so oldConnection is set.
                oldConnection.getClass();
                synchronized (oldConnection) {
                    // The connection is rechecked under its lock: if it took a call or its
                    // idleAtNs moved since the scan, nothing is evicted and 0 asks for an
                    // immediate rescan.
                    if (!oldConnection.calls.isEmpty() || oldConnection.idleAtNs + longestIdleNs != now) {
                        return 0L;
                    }
                    // The connection is marked noNewCalls and dropped from the queue under the
                    // same lock as the recheck.
                    oldConnection.noNewCalls = true;
                    ((ConcurrentLinkedQueue) connectionPool.connections).remove(oldConnection);
                }
                // The socket is closed after that lock is released.
                Socket socket = oldConnection.socket;
                socket.getClass();
                SocketUtils.closeQuietly(socket);
                // Once the pool is empty, pending cleanup callbacks are cancelled.
                if (((ConcurrentLinkedQueue) connectionPool.connections).isEmpty()) {
                    ((CallbackHandle) connectionPool.cleanupQueue).cancelAll();
                }
                // A delay of 0 requests another pass right away.
                return 0L;
            default:
                ((CallbackHandler) obj).invoke();
                return -1L;
        }
    }

    public PoolCleanupTask(String namePrefix, Object handler, int kind) {
        super(namePrefix, true);
        this.kind = kind;
        this.target = handler;
    }
}
