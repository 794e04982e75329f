/*
 * Singleton whose static block builds a nested DescriptorFactory chain over MessageType with
 * options 1 to 4.
 */
package unnamed;

public final class TypeRegistry implements BiConsumerAdapter {
    public static final TypeRegistry instance = new TypeRegistry();

    static {
        Class t = MessageType.class;
        DescriptorFactory.p(DescriptorFactory.h(t, DescriptorFactory.l(DescriptorFactory.h(t, DescriptorFactory.l(DescriptorFactory.h(t, DescriptorFactory.l(DescriptorFactory.h(t, new IntegerOption(1)), 2)), 3)), 4)));
    }

    @Override // unnamed.BiConsumerAdapter
    public final void accept(Object value, Object encoder) {
        // accept never returns normally. A null value throws NullPointerException through throw
        // null, and any other value throws ClassCastException.
        if (value == null) {
            DataEncoderContext dataEncoderContext = (DataEncoderContext) encoder;
            throw null;
        }
        throw new ClassCastException();
    }
}
