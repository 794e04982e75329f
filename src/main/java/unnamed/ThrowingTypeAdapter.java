/*
 * A singleton iz7 whose a never returns normally, since both branches throw.
 */
package unnamed;

public final class ThrowingTypeAdapter implements iz7 {
    public static final ThrowingTypeAdapter INSTANCE = new ThrowingTypeAdapter();

    static {
        w4d.p(w4d.g(lcd.class, w4d.k(w4d.g(lcd.class, w4d.k(w4d.g(lcd.class, new ibd(1)), 2)), 3)));
    }

    @Override
    public final void a(Object unencryptedContent, Object context) {
        if (unencryptedContent == null) {
            jz7 encoderContext = (jz7) context;
            // Throwing null raises a NullPointerException in Java.
            throw null;
        }
        throw new ClassCastException();
    }
}
