/*
 * A Pass that takes the first item of the input frame as an Action and hands it unchanged to the
 * ActionHandler held by the paint argument. DEFAULT is a shared instance.
 */
package unnamed;

public final class PassthroughOperation extends Pass {
    public static final PassthroughOperation DEFAULT = new PassthroughOperation(0, 1, 1);

    @Override
    public final void process(Frame in, Context2 ctx, Canvas2 canvas, Paint2 paint, Config config) {
        Action action = (Action) in.get(0);
        ((ActionHandler) paint.handler).handle(action);
    }

    public PassthroughOperation(int first, int second, int third) {
        super(first, second, third);
    }
}
