/*
 * Error with the fixed code item-unavailable and a fixed user message, plus a debug message
 * supplied by the caller.
 */
package unnamed;

public final class ItemUnavailableError extends AppError {
    public static final String ERROR_CODE = "item-unavailable";
    public final String code;
    public final String debugMessage;
    public final String defaultMessage;

    public ItemUnavailableError(String debugMessage) {
        this.debugMessage = debugMessage;
        this.code = "item-unavailable";
        this.defaultMessage = "Requested product is not available for purchase";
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
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemUnavailableError)) {
            return false;
        }
        // Only debugMessage is compared, since code and defaultMessage are the same for every
        // instance.
        return ObjectsUtil.equal(this.debugMessage, ((ItemUnavailableError) obj).debugMessage);
    }

    /**
     * Returns the fixed text, never the debug message; toString is where the debug message
     * appears.
     */
    @Override
    public final String getMessage() {
        return this.defaultMessage;
    }

    @Override
    public final int hashCode() {
        String str = this.debugMessage;
        // A null debug message hashes to 0 instead of throwing, keeping hashCode based on the same
        // single field as equals.
        return str == null ? 0 : str.hashCode();
    }

    @Override
    public final String toString() {
        return MessageFormatter.format("ItemUnavailable(debugMessage=", this.debugMessage, ")");
    }
}
