/*
 * A two-argument consumer whose accept never completes normally, plus a static initializer that
 * builds a descriptor for ModuleClass.
 */
package unnamed;

public final class ConsumerAdapter implements BiConsumerAdapter {
	public static final ConsumerAdapter instance = new ConsumerAdapter();

	@Override
	public final void accept(Object obj, Object obj2) {
		// A null obj reaches throw null, which raises NullPointerException. Any other obj raises
		// ClassCastException.
		if (obj == null) {
			DataEncoderContext encoderContext = (DataEncoderContext) obj2;
			throw null;
		}
		throw new ClassCastException();
	}

	static {
		DescriptorFactory.build(DescriptorFactory.forClass(ModuleClass.class, DescriptorFactory.withSlot(DescriptorFactory.forClass(ModuleClass.class, new ConstantFactory(1)), 2)));
	}
}
