/*
 * Exception carrying a reason, a message and a retryable flag; getMessage returns the stored
 * message.
 */
package unnamed;

public final class DetailedException extends Exception {
    public final String message;
    public final String reason;
    public final boolean retryable;

    @Override
    public final String getMessage() {
        return this.message;
    }

    public DetailedException(int flags, String reason, String message, boolean retryable) {
        // Bit 4 of flags forces retryable to false, e.g. flags 4 with retryable true stores false;
        // the cause is always null.
        this(reason, message, (flags & 4) != 0 ? false : retryable, null);
    }

    public DetailedException(String reason, String message, boolean retryable, Throwable cause) {
        super(message, cause);
        this.reason = reason;
        this.message = message;
        this.retryable = retryable;
    }
}
