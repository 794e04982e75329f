/*
 * A pass whose apply appends one CanvasOp holding the given paint at the state's cursor, then
 * commits the state; DEFAULT is a shared instance.
 */
package unnamed;

public final class DefaultPolicy extends Pass {
    public static final DefaultPolicy DEFAULT = new DefaultPolicy(0, 0, 3);

    public DefaultPolicy(int index, int offset, int length) {
        super(index, offset, length);
    }

    @Override
    public final void apply(Frame pass, Context2 context, Canvas2 state, Paint2 paint, Config config) {
        state.append(state.cursor, new CanvasOp(10, paint));
        state.commit();
    }
}
