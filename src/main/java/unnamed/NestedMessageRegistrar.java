/*
 * Singleton adapter whose class initialization registers one descriptor. That descriptor binds
 * MessageType around a nested MessageType binding, which carries IntegerOption 1 and is nested
 * with argument 2.
 */
package unnamed;

public final class NestedMessageRegistrar implements BiConsumerAdapter {
    public static final NestedMessageRegistrar INSTANCE = new NestedMessageRegistrar();

    static {
        DescriptorFactory.register(DescriptorFactory.bindMessage(MessageType.class, DescriptorFactory.nestMessage(DescriptorFactory.bindMessage(MessageType.class, new IntegerOption(1)), 2)));
    }

    @Override
    public final void assertCompatible(Object value, Object context) {
        if (value == null) {
            DataEncoderContext encoderContext = (DataEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
