/*
 * Runnable that either only null-checks its FormatNotifier when kind is 0 or calls notifyChanged
 * on it for any other kind.
 */
package unnamed;

public final class FormatNotifierTask implements Runnable {
    public final int kind;
    public final FormatNotifier notifier;

    public FormatNotifierTask(FormatNotifier notifier, int kind) {
        this.kind = kind;
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FormatNotifier notifier = this.notifier;
        switch (kind) {
            case 0:
                // getClass() throws if the notifier is null and has no other effect.
                notifier.getClass();
                break;
            default:
                notifier.notifyChanged();
                break;
        }
    }
}
