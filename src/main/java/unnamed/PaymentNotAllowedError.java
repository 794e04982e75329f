/*
 * Fixed service error for a refused payment, shared through the INSTANCE singleton.
 */
package unnamed;

public final class PaymentNotAllowedError extends ServiceException {
    public static final PaymentNotAllowedError INSTANCE = new PaymentNotAllowedError();
    public static final String CODE;
    public static final String TYPE;
    public static final String MESSAGE;

    static {
        // CODE and TYPE hold the same string, so getTag returns the error code. getMessage ignores
        // any state and returns MESSAGE.
        final String s_CODE = "user-error";
        final String s_TYPE = s_CODE;
        CODE = s_CODE;
        TYPE = s_TYPE;
        MESSAGE = "Payment not allowed";
    }

    @Override
    public final String getTag() {
        return TYPE;
    }

    @Override
    public final String getMessage() {
        return MESSAGE;
    }
}
