/*
 * Singleton whose verify method throws on every call; its static initializer runs once at class
 * load and publishes a ModuleClass descriptor built inside out from ConstantFactory(1), wrapped by
 * bindVariant and thenVariant with 2, 3 and then 4.
 */
package unnamed;

public final class ClassValidatorAlt implements BiConsumerAdapter {
    public static final ClassValidatorAlt INSTANCE = new ClassValidatorAlt();

    // Always fails: a null value ends in a NullPointerException, anything else is rejected
    @Override
    public void verify(Object obj, Object obj2) {
        if (obj == null) {
            DataEncoderContext encodeContext = (DataEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        DescriptorFactory.publish(DescriptorFactory.bindVariant(ModuleClass.class, DescriptorFactory.thenVariant(DescriptorFactory.bindVariant(ModuleClass.class, DescriptorFactory.thenVariant(DescriptorFactory.bindVariant(ModuleClass.class, DescriptorFactory.thenVariant(DescriptorFactory.bindVariant(ModuleClass.class, new ConstantFactory(1)), 2)), 3)), 4)));
    }
}
