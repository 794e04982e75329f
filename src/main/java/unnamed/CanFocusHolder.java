/*
 * Keeps one focus flag in a static field, shared by every caller through INSTANCE. setCanFocus
 * must run before getCanFocus.
 */
package unnamed;

public final class CanFocusHolder implements Focusable {
    public static final CanFocusHolder INSTANCE = new CanFocusHolder();
    public static Boolean canFocus;

    @Override
    public final boolean getCanFocus() {
        Boolean bool = canFocus;
        // Null means the flag was never written, so the read throws instead of defaulting to
        // false.
        if (bool == null) {
            throw ExceptionFactory.create("canFocus is read before it is written");
        }
        return bool.booleanValue();
    }

    @Override
    public final void setCanFocus(boolean z) {
        canFocus = Boolean.valueOf(z);
    }
}
