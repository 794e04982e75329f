/*
 * Watches a property in one of two modes, chosen by type. Type 0 treats values as Booleans and,
 * when the value flips, notifies the screen's dismiss-change observer. Any other type treats
 * values as ScreenState and, when the state changes, queues the screen on its stack host's
 * operation queue. The kind of item queued depends on the screen's activity mode. Nothing happens
 * when the new value equals the old one or when the observer or host is absent.
 */
package unnamed;

public final class ScreenPropertyObserver extends ObservedProperty {
    public final int type;
    public final ScreenNode screen;

    /**
     * Type 1 starts from ScreenState.DETACHED, and every other type starts from Boolean false.
     */
    public ScreenPropertyObserver(ScreenNode screen, int i) {
        super(i == 1 ? ScreenState.DETACHED : false);
        this.type = i;
        this.screen = screen;
    }

    @Override
    public final void onStateChange(l06 property, Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                boolean booleanValue = ((Boolean) obj2).booleanValue();
                // Setting the same Boolean again does nothing, so only real flips reach the
                // observer.
                if (((Boolean) obj).booleanValue() != booleanValue) {
                    DismissChangeObserver preventNativeDismissChangeObserver$react_native_screens_release = this.screen.getPreventNativeDismissChangeObserver$react_native_screens_release();
                    if (preventNativeDismissChangeObserver$react_native_screens_release != null) {
                        ((DismissChangeNotifier) preventNativeDismissChangeObserver$react_native_screens_release).notifyChange();
                        return;
                    }
                    return;
                }
                return;
            default:
                ScreenState newState = (ScreenState) obj2;
                if (((ScreenState) obj) != newState) {
                    ScreenNode screen = this.screen;
                    // The stack host is looked up through get() on each change, and a null result
                    // means nothing is queued.
                    StackHostView stackHost = (StackHostView) screen.getStackHost$react_native_screens_release().get();
                    if (stackHost != null) {
                        OperationQueue queue = stackHost.operationQueue;
                        // Ordinal 0 adds a ScreenHandler to handlers, and ordinal 1 adds a
                        // ScreenEntry to entries. Any other ordinal goes to WhenBranches.noMatch.
                        int ordinal = screen.getActivityMode().ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                WhenBranches.noMatch();
                                return;
                            }
                            // getClass() throws NullPointerException if queue is null, before
                            // anything is added.
                            queue.getClass();
                            queue.entries.add(new ScreenEntry(screen));
                            return;
                        }
                        queue.getClass();
                        queue.handlers.add(new ScreenHandler(screen));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
