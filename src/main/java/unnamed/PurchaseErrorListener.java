/*
 * Handles a purchase error by first invoking the callback with this listener, then turning the
 * error into a PurchaseErrorPayload and resuming the Resumer held in the continuation holder. The
 * error code is parsed, with Unknown used when parsing fails; detail fields come from ErrorDetails
 * when the error is one and are null otherwise. With no Resumer present the method ends by
 * throwing instead of returning.
 */
package unnamed;

import dev.hyo.openiap.listener.OpenIapPurchaseErrorListener;

public final class PurchaseErrorListener implements OpenIapPurchaseErrorListener {
    public final ReceiverDispatcher callback;
    public final ConfigHolder continuation;

    public PurchaseErrorListener(ReceiverDispatcher callback, ConfigHolder continuation) {
        this.callback = callback;
        this.continuation = continuation;
    }

    @Override
    public void onPurchaseError(AppError error) {
        ErrorDetails errorDetails;
        error.getClass();
        this.callback.invoke(this);
        Object cont = this.continuation.value;
        if (cont != null) {
            Resumer resumer = (Resumer) cont;
            Object parsed;
            try {
                // A thrown exception is caught and wrapped in FailedResult, so the code below sees
                // every parse outcome as a value.
                parsed = ErrorCodeParser.parse(error.getCode());
            } catch (Throwable e) {
                parsed = new FailedResult(e);
            }
            Object code = Results.exceptionOrNull(parsed) == null ? parsed : PurchaseErrorCode.Unknown;
            if (error instanceof ErrorDetails) {
                errorDetails = (ErrorDetails) error;
            } else {
                errorDetails = null;
            }
            ErrorDetails errorDetails2 = errorDetails;
            // An ExtendedError supplies its debugCode as the debug message; any other error
            // supplies debugMessage.
            String debugMessage = error instanceof ExtendedError ? ((ExtendedError) error).debugCode : error.debugMessage;
            resumer.resume(new PurchaseErrorPayload((PurchaseErrorCode) code, error.getSku(), errorDetails2 == null ? null : errorDetails2.acknowledged, error.getMessage(), debugMessage, errorDetails2 == null ? null : errorDetails2.items, errorDetails2 == null ? null : errorDetails2.token, errorDetails2 == null ? null : errorDetails2.responseCode));
            return;
        }
        ObjectsUtil.requireNotNull("resumer");
        throw null;
    }
}
