/*
 * Two-argument function that binds a HostView and a HostHandler, then forwards them with its own
 * arguments to a static HostView method chosen by kind.
 */
package unnamed;

import expo.modules.ui.HostView;

import kotlin.jvm.functions.Function2;

public final class HostViewFunction implements Function2 {
    public final HostView view;
    public final HostHandler handler;
    public final int kind;

    public HostViewFunction(HostView view, HostHandler handler, int kind) {
        this.kind = kind;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Kind 0 calls n and any other kind calls q; p1 must be a wy1 and p2 an Integer, or the
        // cast throws.
        switch (kind) {
            case 0 -> {
                return HostView.n(view, handler, (wy1) p1, (Integer) p2);
            }
            default -> {
                return HostView.q(view, handler, (wy1) p1, (Integer) p2);
            }
        }
    }
}
