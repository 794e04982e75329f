/*
 * Cancellation callback that, whatever the cause, disposes the Disposable held by each
 * CancelHandler in array order; a handler whose handle is still null stops the loop with an
 * uninitialized-handle error.
 */
package unnamed;

public final class DisposeHandlersOnCancel implements CancellationCallback {
    public final CancelHandler[] handles;

    public DisposeHandlersOnCancel(CancelHandler[] cancelHandlers) {
        this.handles = cancelHandlers;
    }

    public final void dispose() {
        for (CancelHandler cancelHandler : this.handles) {
            Disposable disposable = cancelHandler.handle;
            if (disposable == null) {
                ObjectsUtil.throwUninitialized("handle");
                throw null;
            }
            disposable.dispose();
        }
    }

    @Override
    public final void invoke(Throwable cause) {
        dispose();
    }

    @Override
    public final String toString() {
        return "DisposeHandlersOnCancel[" + this.handles + "]";
    }
}
