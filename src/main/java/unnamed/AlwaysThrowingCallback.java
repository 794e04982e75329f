/*
 * Loading this class registers EncodedMessage with TagSpec(1) in EncoderRegistry. Its accept never
 * returns normally: it throws NullPointerException or ClassCastException.
 */
package unnamed;

public final class AlwaysThrowingCallback implements BiConsumerAdapter {
    public static final AlwaysThrowingCallback INSTANCE = new AlwaysThrowingCallback();

    static {
        EncoderRegistry.register(EncoderRegistry.entry(EncodedMessage.class, new TagSpec(1)));
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        if (obj == null) {
            DataEncoderContext dataEncoderContext = (DataEncoderContext) obj2;
            // Throwing null raises NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }
}
