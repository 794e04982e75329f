/*
 * Error for a service timeout that carries a fixed code and message plus a caller-supplied
 * debugMessage, which alone decides equality, hashing and the toString text.
 */
package unnamed;

public final class ServiceTimeout extends AppError {
    public static final String CODE = "service-timeout";
    public final String code;
    public final String debugMessage;
    public final String message;

    public ServiceTimeout(String debugMessage) {
        this.debugMessage = debugMessage;
        // Every instance gets the same code and message, so getCode and getMessage do not vary
        // between instances.
        this.code = CODE;
        this.message = "The request has reached the maximum timeout before billing service responds";
    }

    @Override
    public final String getCode() {
        return this.code;
    }

    @Override
    public final String getDebugMessage() {
        return this.debugMessage;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceTimeout)) {
            return false;
        }
        ServiceTimeout serviceTimeout = (ServiceTimeout) o;
        // Only debugMessage, compared through cq5.d, decides equality; code and message are
        // identical for all instances anyway.
        return cq5.d(this.debugMessage, serviceTimeout.debugMessage);
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final int hashCode() {
        String debugMessage = this.debugMessage;
        // A null debugMessage hashes to 0.
        return debugMessage == null ? 0 : debugMessage.hashCode();
    }

    @Override
    public final String toString() {
        return MessageFormatter.concat("ServiceTimeout(debugMessage=", this.debugMessage, ")");
    }
}
