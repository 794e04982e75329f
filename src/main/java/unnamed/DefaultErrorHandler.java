/*
 * A singleton BiConsumer whose accept never returns normally: it throws NullPointerException when
 * data is null and ClassCastException otherwise.
 */
package unnamed;

public final class DefaultErrorHandler implements BiConsumer {
    public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    static {
        // Runs once when the class loads and builds a descriptor for ModuleClass; the result is
        // discarded.
        DescriptorFactory.build(DescriptorFactory.describe(ModuleClass.class, new ModuleClassValue(1)));
    }

    @Override
    public final void accept(Object data, Object encoder) {
        if (data == null) {
            DataEncoderContext context = (DataEncoderContext) encoder;
            throw null;
        }
        throw new ClassCastException();
    }

}
