/*
 * Singleton adapter whose class initialization registers one MessageType binding that carries
 * IntegerOption 1, with no nesting.
 */
package unnamed;

public final class WireTypeRegistrar implements BiConsumerAdapter {
   public static final WireTypeRegistrar INSTANCE = new WireTypeRegistrar();

   static {
      DescriptorFactory.register(DescriptorFactory.bindMessage(MessageType.class, new IntegerOption(1)));
   }

   @Override
   public final void assertCompatible(Object value, Object context) {
      if (value == null) {
         DataEncoderContext encoderContext = (DataEncoderContext) context;
         throw null;
      }
      throw new ClassCastException();
   }
}
