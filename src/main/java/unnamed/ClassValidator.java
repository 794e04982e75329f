/*
 * Singleton whose verify method throws on every call, paired with a static initializer that runs
 * once at class load and publishes a RecordModel descriptor built inside out:
 * ConstantDescriptor(1) is bound first, then each then/bind pair wraps it with 2 up to 6.
 */
package unnamed;

public final class ClassValidator implements BiConsumerAdapter {
    public static final ClassValidator INSTANCE = new ClassValidator();

    // Always fails: a null value ends in a NullPointerException, anything else is rejected
    @Override
    public void verify(Object obj, Object obj2) {
        if (obj == null) {
            // A non-null obj2 that is not a DataEncoderContext fails this cast with
            // ClassCastException before the null throw.
            DataEncoderContext encodeContext = (DataEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        DescriptorFactory.publish(DescriptorFactory.bind(RecordModel.class, DescriptorFactory.then(DescriptorFactory.bind(RecordModel.class, DescriptorFactory.then(DescriptorFactory.bind(RecordModel.class, DescriptorFactory.then(DescriptorFactory.bind(RecordModel.class, DescriptorFactory.then(DescriptorFactory.bind(RecordModel.class, DescriptorFactory.then(DescriptorFactory.bind(RecordModel.class, new ConstantDescriptor(1)), 2)), 3)), 4)), 5)), 6)));
    }
}
