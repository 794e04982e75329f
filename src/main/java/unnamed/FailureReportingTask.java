/*
 * Task whose handleFailure reports each throwable to ErrorLogger under its log tag, then returns
 * true.
 */
package unnamed;

public class FailureReportingTask extends SafeTask {
    public FailureReportingTask(TaskScope taskScope, boolean enableTracing) {
        super(taskScope, enableTracing);
    }

    @Override
    public final boolean handleFailure(Throwable th) {
        ErrorLogger.report(this.logTag, th);
        return true;
    }
}
