/*
 * A deferred initialisation action whose taskId selects the work. Id 0 starts the owner's
 * lifecycle and returns Unit. Any other id replaces the owner's ConfigStore with one built from
 * its config; if the React host then supplies a context, the action wraps it in a ContextHolder
 * and returns Unit. Without a context it calls CoroutineErrors.reportMissing and returns null.
 */
package unnamed;

import com.facebook.react.bridge.ReactApplicationContext;

import kotlin.Unit;

public final class InitTask implements Action {
    public final int taskId;
    public final InitOwner owner;

    public InitTask(InitOwner owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int task = this.taskId;
        InitOwner initOwner = this.owner;
        Object result = null;
        switch (task) {
            case 0:
                initOwner.lifecycle().start();
                return Unit.INSTANCE;
            default:
                initOwner.store = new ConfigStore(initOwner.config());
                ReactApplicationContext context = initOwner.config().host.getContext();
                if (context != null) {
                    initOwner.contextHolder = new ContextHolder(context);
                    result = Unit.INSTANCE;
                } else {
                    CoroutineErrors.reportMissing();
                }

                return (Unit) result;
        }
    }
}
