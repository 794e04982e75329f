/*
 * Runs one of two checks on a WorkTaskRunner as a Callable, chosen by kind. Kind 0 returns TRUE
 * when the work spec should be left alone for now: it is not enqueued, or it is periodic or
 * retried and is called before its scheduled run time. Any other kind tries to claim the spec. If
 * the store still reports it enqueued, it moves the spec to running, runs a mark-running update in
 * a transaction, records a stop reason and returns true; otherwise it returns false.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class WorkerTaskCallable implements Callable {
    public final int kind;
    public final WorkTaskRunner runner;

    public WorkerTaskCallable(WorkTaskRunner runner, int kind) {
        this.kind = kind;
        this.runner = runner;
    }

    @Override
    public final Object call() {
        // Only the claim branch can clear this, when the stored state is no longer 1.
        boolean started = true;
        WorkTaskRunner runner = this.runner;
        switch (this.kind) {
            case 0: {
                // Tells whether the work has to be left alone for now
                WorkSpecRecord spec = runner.workSpec;
                int state = spec.state;
                String id = spec.id;
                Boolean skip;
                if (state != 1) {
                    String tag = WorkTaskLog.TAG;
                    TaskLogger.get().debug(tag, id + " is not in ENQUEUED state. Nothing more to do");
                    skip = Boolean.TRUE;
                } else {
                    // The state test here always passes, so the delay check covers periodic specs
                    // and specs with at least one earlier run attempt. Example: if
                    // scheduledRunTime is 5000 ms after now, TRUE is returned.
                    if (spec.isPeriodic() || spec.state == 1 && spec.runAttemptCount > 0) {
                        if (System.currentTimeMillis() < spec.scheduledRunTime()) {
                            TaskLogger.get().debug(WorkTaskLog.TAG,
                                    "Delaying execution for " + id + " because it is being executed before schedule.");
                            return Boolean.TRUE;
                        }
                    }
                    skip = Boolean.FALSE;
                }
                return skip;
            }
            default: {
                // Moves an enqueued spec to the running state and records the start
                WorkSpecStore store = runner.workSpecStore;
                String id = runner.workSpecId;
                // The state is read from the store by workSpecId, not from runner.workSpec, so the
                // decision uses the stored value.
                if (store.getState(id) == 1) {
                    store.setState(2, id);
                    TaskDatabase database = store.database;
                    database.checkThread();
                    SharedStatement shared = store.markRunningStatement;
                    // The statement is released in the outer finally, so it returns to the shared
                    // statement even if the update or the transaction throws.
                    BoundStatement statement = shared.acquire();
                    statement.bindString(1, id);
                    try {
                        database.beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        shared.release(statement);
                    }
                    store.setStopReason(-256, id);
                } else {
                    started = false;
                }
                return started;
            }
        }
    }
}
