/*
 * A shared, stateless BiConsumerAdapter whose accept never returns normally. Its static block
 * builds a FieldOption chain when the class loads.
 */
package unnamed;

public final class ThrowingConsumer implements BiConsumerAdapter {
    public static final ThrowingConsumer INSTANCE = new ThrowingConsumer();

    @Override
    public final void accept(Object value, Object target) {
        // With a null value, target is cast to DataEncoderContext first, so a target of another
        // type throws ClassCastException; otherwise throw null raises NullPointerException.
        if (value == null) {
            DataEncoderContext context = (DataEncoderContext) target;
            throw null;
        }
        // Any non-null value also ends in ClassCastException.
        throw new ClassCastException();
    }

    static {
        // Builds an option chain from the values 1, 2 and 3; the result is discarded
        Class<FieldOption> firstType = FieldOption.class;
        Class<FieldOption> secondType = FieldOption.class;
        OptionBuilder.finish(OptionBuilder.attach(FieldOption.class, OptionBuilder.withIndex(OptionBuilder.attach(secondType, OptionBuilder.withIndex(OptionBuilder.attach(firstType, new IntegerOption(1)), 2)), 3)));
    }
}
