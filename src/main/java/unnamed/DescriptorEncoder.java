/*
 * An encoder exposed as INSTANCE whose encode method never returns normally. A null value throws
 * NullPointerException and any other value throws ClassCastException. The static initializer
 * builds a descriptor with nested indices and then discards it.
 */
package unnamed;

public final class DescriptorEncoder implements BiConsumerAdapter {
    public static final DescriptorEncoder INSTANCE = new DescriptorEncoder();

    static {
        // Builds the nested type descriptor with indices 1 to 7; the result is not kept.
        DescriptorFactory.build(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, DescriptorFactory.withIndex(DescriptorFactory.withType(MessageType.class, new IntegerOption(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object value, Object dataEncoderContext) {
        // In Java, throw null raises a NullPointerException, so the null branch ends with that
        // exception. The context cast in this branch happens before it.
        if (value == null) {
            DataEncoderContext context = (DataEncoderContext) dataEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
