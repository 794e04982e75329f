/*
 * Gives both callbacks empty defaults so implementers override only what they need.
 */
package unnamed;

public interface ListenerCallbacks extends UpdateListener, CallbackBase {
    default void onConfigure(Matrix2 matrix) {
    }

    @Override
    default void onUpdate(long value) {
    }
}
