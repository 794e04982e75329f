/*
 * Singleton adapter whose class initialization registers three nested RecordType bindings. The
 * innermost carries IntOption 1 and is nested with argument 2, the middle one is nested with
 * argument 3, and the outermost binding wraps both.
 */
package unnamed;

public final class NestedRecordRegistrar implements BiConsumerAdapter {
    public static final NestedRecordRegistrar INSTANCE = new NestedRecordRegistrar();

    static {
        DescriptorFactory.register(DescriptorFactory.bind(RecordType.class, DescriptorFactory.nest(DescriptorFactory.bind(RecordType.class, DescriptorFactory.nest(DescriptorFactory.bind(RecordType.class, new IntOption(1)), 2)), 3)));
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
