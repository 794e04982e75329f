/*
 * Registers one descriptor when the class loads and exposes a singleton consumer that rejects
 * every value it is given.
 */
package unnamed;

public final class ClassDescriptorFactory implements BiConsumerAdapter {

    public static final ClassDescriptorFactory INSTANCE = new ClassDescriptorFactory();

    static {
        Class<TagAnnotation> first = TagAnnotation.class;
        Class<TagAnnotation> second = TagAnnotation.class;
        Class<TagAnnotation> third = TagAnnotation.class;
        // The descriptor is built innermost first: the TagAnnotation descriptor carrying
        // TagValue(1) is indexed 2, wrapped in another TagAnnotation descriptor indexed 3, and
        // wrapped again and indexed 4.
        DescriptorFactory.register(DescriptorFactory.forAnnotation(TagAnnotation.class, DescriptorFactory.withIndex(DescriptorFactory.forAnnotation(third, DescriptorFactory.withIndex(DescriptorFactory.forAnnotation(second, DescriptorFactory.withIndex(DescriptorFactory.forAnnotation(
                                first,
                                new TagValue(1)
                        ), 2)), 3)), 4)));
    }

    @Override
    public final void accept(Object value, Object context) {
        // no value can be encoded by this instance
        if (value == null) {
            DataEncoderContext encoderContext = (DataEncoderContext) context;
            // Throwing null raises a NullPointerException, so a null value fails with that and any
            // other value fails with ClassCastException.
            throw null;
        }
        throw new ClassCastException();
    }
}
