/*
 * Pairs a success flag with an optional Throwable that gives the outcome of a task.
 */
package unnamed;

public final class TaskResult {
    public static TaskResult FAILURE;
    public static TaskResult SUCCESS;
    public final boolean success;
    public final Throwable throwable;

    static {
        // Shared instances exist only when causes are not generated
        if (AbstractTask.generateCauses) {
            FAILURE = null;
            SUCCESS = null;
        } else {
            // Shared results carry no throwable; the constructor takes the throwable before the
            // flag.
            FAILURE = new TaskResult(null, false);
            SUCCESS = new TaskResult(null, true);
        }
    }

    public TaskResult(Throwable throwable, boolean bl) {
        this.success = bl;
        this.throwable = throwable;
    }
}
