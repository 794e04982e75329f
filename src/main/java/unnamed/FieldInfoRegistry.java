/*
 * Exposes a shared consumer `INSTANCE` whose `accept` never completes normally. The class's static
 * initializer builds a descriptor by nesting attribute attachments and tags.
 */
package unnamed;

public final class FieldInfoRegistry implements BiConsumerAdapter {
    public static final FieldInfoRegistry INSTANCE = new FieldInfoRegistry();

    static {
        // Read from the inside out: `AttributeValue(1)` is attached first, then tagged 2, and so
        // on up to tag 5, before `build` runs.
        DescriptorFactory.build(DescriptorFactory.attach(FieldAttribute.class, DescriptorFactory.withTag(DescriptorFactory.attach(FieldAttribute.class, DescriptorFactory.withTag(DescriptorFactory.attach(FieldAttribute.class, DescriptorFactory.withTag(DescriptorFactory.attach(FieldAttribute.class, DescriptorFactory.withTag(DescriptorFactory.attach(FieldAttribute.class, new AttributeValue(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(Object instance, Object encoderContext) {
        // A null instance throws `NullPointerException` via `throw null`; any other instance
        // throws `ClassCastException`.
        if (instance == null) {
            DataEncoderContext context = (DataEncoderContext) encoderContext;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
