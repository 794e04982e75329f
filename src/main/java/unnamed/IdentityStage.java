/*
 * A Pass whose render ignores its inputs and only calls skip on the canvas; DEFAULT is a shared
 * instance.
 */
package unnamed;

public final class IdentityStage extends Pass {
    public static final IdentityStage DEFAULT = new IdentityStage(0, 0, 3);

    @Override
    public final void render(Frame frame, Context2 context2, Canvas2 canvas2, Paint2 paint2, Config config) {
        canvas2.skip();
    }

    public IdentityStage(int priority, int flags, int reserved) {
        super(priority, flags, reserved);
    }
}
