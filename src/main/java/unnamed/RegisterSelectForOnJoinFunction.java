/*
 * Function object that registers a select clause on a job's completion. Given a JobCore and a
 * SelectionInstance, it either gives the select a Unit result at once, or attaches a
 * SelectOnJoinHandler to the job and stores the returned handle on the select.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;

// Function reference to registerSelectForOnJoin, invoked with a job and a select instance
public final class RegisterSelectForOnJoinFunction extends FunctionReferenceBase implements PlaybackProgressCallback {
    /**
     * Shared instance. Arity 3 matches invoke, whose third argument is ignored.
     */
    public static final RegisterSelectForOnJoinFunction INSTANCE = new RegisterSelectForOnJoinFunction(3, JobCore.class, "registerSelectForOnJoin",
            "registerSelectForOnJoin(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0);

    public RegisterSelectForOnJoinFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object job, Object select, Object ignored) {
        JobCore jobCore = (JobCore) job;
        SelectionInstance selectInstance = (SelectionInstance) select;
        AtomicReferenceFieldUpdater updater = JobCore.stateUpdater;
        while (true) {
            // Each pass reads a fresh state, and the loop exits only through the return below.
            Object state = jobCore.currentState();
            if (!(state instanceof IncompleteState)) {
                // A state that is not an IncompleteState needs no handler; the select receives
                // Unit directly.
                selectInstance.resultValue = Unit.INSTANCE;
            } else {
                // A negative result means the state must be read again
                if (jobCore.tryStart(state) < 0) {
                    continue;
                }
                // The handle returned by JobHandlers is kept on the select instance.
                selectInstance.disposableHandle = JobHandlers.attachCompletionHandler(jobCore, true, new SelectOnJoinHandler(jobCore, selectInstance));
            }
            return Unit.INSTANCE;
        }
    }
}
