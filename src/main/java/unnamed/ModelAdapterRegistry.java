/*
 * Registers a ModelClass descriptor when the class is loaded and exposes one shared instance. Its
 * accept never returns normally.
 */
package unnamed;

public final class ModelAdapterRegistry implements BiConsumerAdapter {
    public static final ModelAdapterRegistry INSTANCE = new ModelAdapterRegistry();

    static {
        Class<ModelClass> modelClass = ModelClass.class;
        // Builds a ModelClass descriptor with ModelOptions(1), applies level 2 to it, builds from
        // that result again, then registers it.
        DescriptorFactory.register(DescriptorFactory.build(ModelClass.class, DescriptorFactory.withLevel(DescriptorFactory.build(modelClass, new ModelOptions(1)), 2)));
    }

    @Override
    public final void accept(Object model, Object block) {
        // A null model ends in NullPointerException from throw null. Any other model throws
        // ClassCastException.
        if (model == null) {
            DataEncoderContext dataEncoderContext = (DataEncoderContext) block;
            throw null;
        }
        throw new ClassCastException();
    }
}
