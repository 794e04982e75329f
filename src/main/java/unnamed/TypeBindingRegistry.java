/*
 * Holds one shared instance and, when the class loads, builds a chain of FieldTag-annotated tag
 * values through GeneratedComponents. Its bind method never completes normally: a null first
 * argument reaches throw null, which raises NullPointerException, and any other first argument
 * raises ClassCastException.
 */
package unnamed;

public final class TypeBindingRegistry
implements BiConsumerAdapter {
    public static final TypeBindingRegistry INSTANCE = new TypeBindingRegistry();

    static {
        // Tags 1 to 10, each wrapped in a FieldTag annotation
        GeneratedComponents.finish(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class,
                GeneratedComponents.tagged(GeneratedComponents.annotate(FieldTag.class, new TagValue(1)), 2)),
                3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)));
    }

    @Override
    public final void bind(Object object, Object object2) {
        if (object == null) {
            // The cast runs before the throw, so a second argument that is neither null nor a
            // DataEncoderContext fails with ClassCastException instead.
            DataEncoderContext encoderContext = (DataEncoderContext) object2;
            throw null;
        }
        throw new ClassCastException();
    }
}
