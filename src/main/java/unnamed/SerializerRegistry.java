/*
 * Creates the singleton and, when the class loads, registers a nested descriptor chain for
 * RecordType. Its handle method never returns normally.
 */
package unnamed;

public final class SerializerRegistry implements BiConsumerAdapter {
   public static final SerializerRegistry instance;

   static {
      instance = new SerializerRegistry();
      // Registers six nested descriptor levels for RecordType
      DescriptorFactory.register(DescriptorFactory.forType(RecordType.class, DescriptorFactory.withSlot(DescriptorFactory.forType(RecordType.class, DescriptorFactory.withSlot(DescriptorFactory.forType(RecordType.class, DescriptorFactory.withSlot(DescriptorFactory.forType(RecordType.class, DescriptorFactory.withSlot(DescriptorFactory.forType(RecordType.class, DescriptorFactory.withSlot(DescriptorFactory.forType(RecordType.class, new BaseDescriptor(1)), 2)), 3)), 4)), 5)), 6)));
   }

   @Override
   public final void handle(Object value, Object extra) {
      if (value == null) {
         EncodeTarget target = (EncodeTarget)extra;
         // throw null raises NullPointerException. The cast just before it still throws
         // ClassCastException if extra is not an EncodeTarget.
         throw null;
      }
      // Any non-null value ends in a ClassCastException.
      throw new ClassCastException();
   }
}
