/*
 * Registers a ConstantFactory for ModuleClass with CodecRegistry when the class loads. It also
 * exposes a shared instance whose accept throws in both of its branches.
 */
package unnamed;

public final class ClassRegistrar implements BiConsumerAdapter {
    public static final ClassRegistrar INSTANCE = new ClassRegistrar();

    // Registers the factory for ModuleClass when this class is loaded.
    static {
        CodecRegistry.register(CodecRegistry.entryOf(ModuleClass.class, new ConstantFactory(1)));
    }

    @Override // unnamed.BiConsumerAdapter
    public final void accept(Object object, Object object2) {
        if (object == null) {
            DataEncoderContext context = (DataEncoderContext) object2;
            throw null;
        }
        throw new ClassCastException();
    }
}
