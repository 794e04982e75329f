/*
 * Holds an optional cancellation cause. Two shared instances, both with a null cause, are created
 * at class load unless RuntimeFlags.disabled is set, in which case both stay null.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelState {
    public static CancelState cancelledState;
    public static CancelState closedState;
    public final Throwable cause;

    static {
        if (RuntimeFlags.disabled) {
            cancelledState = null;
            closedState = null;
        } else {
            cancelledState = new CancelState(null);
            closedState = new CancelState(null);
        }
    }

    public CancelState(CancellationException cancellationException) { this.cause = cancellationException; }
}
