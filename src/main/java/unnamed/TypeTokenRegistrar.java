/*
 * Holds a singleton. When the class loads, it registers one descriptor for ModuleClass, built from
 * nested field and index calls.
 */
package unnamed;

public final class TypeTokenRegistrar implements BiConsumerAdapter {
   public static final TypeTokenRegistrar INSTANCE;

   @Override
   public final void accept(Object value, Object target) {
      if (value == null) {
         DataEncoderContext context = (DataEncoderContext)target;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }

   static {
      TypeTokenRegistrar instance = new TypeTokenRegistrar();
      INSTANCE = instance;
      Class<ModuleClass> moduleClass = ModuleClass.class;
      // The innermost field wraps a constant of 3. Each outer field wraps the previous result,
      // indexed by 4 and then by 5.
      DescriptorFactory.register(DescriptorFactory.field(ModuleClass.class, DescriptorFactory.index(DescriptorFactory.field(moduleClass, DescriptorFactory.index(DescriptorFactory.field(moduleClass, new ConstantFactory(3)), 4)), 5)));
   }
}
