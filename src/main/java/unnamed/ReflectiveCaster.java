/*
 * Provides a singleton whose validate always throws: a null first argument gives a
 * NullPointerException from throw null, and any other gives a ClassCastException.
 */
package unnamed;

public final class ReflectiveCaster implements BiConsumerAdapter {
    public static final ReflectiveCaster INSTANCE = new ReflectiveCaster();

    @Override
    public final void validate(Object obj, Object obj2) {
        if (obj == null) {
            DataEncoderContext dataEncoderContext = (DataEncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        Class<MessageSchema> cls = MessageSchema.class;
        Class<MessageSchema> cls2 = MessageSchema.class;
        // The binds nest inside out, starting with tag 1, then index 2, then index 3, and the
        // result is sealed.
        DescriptorFactory.seal(DescriptorFactory.bind(MessageSchema.class, DescriptorFactory.withIndex(DescriptorFactory.bind(cls2, DescriptorFactory.withIndex(DescriptorFactory.bind(cls, new TagDescriptor(1)), 2)), 3)));
    }
}
