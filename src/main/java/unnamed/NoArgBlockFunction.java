/*
 * Wraps a no-argument Action as a FunctionBase whose invoke depends on kind. Kind 0 returns the
 * block's result as a List, or EmptyLists.instance when SSLPeerUnverifiedException is thrown. Any
 * other kind runs the block and returns Unit.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;

public final class NoArgBlockFunction extends FunctionBase implements Action {
    public final int kind;
    public final Action block;

    public NoArgBlockFunction(int i, Action action) {
        super(0);
        this.kind = i;
        this.block = action;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                try {
                    // Lets the checked exception be caught although the block does not declare it
                    if (false) {
                        throw (SSLPeerUnverifiedException) null;
                    }
                    // A non-List result throws ClassCastException, which the catch does not
                    // handle.
                    return (List) this.block.invoke();
                } catch (SSLPeerUnverifiedException e) {
                    return EmptyLists.instance;
                }
            default:
                this.block.invoke();
                return Unit.INSTANCE;
        }
    }
}
