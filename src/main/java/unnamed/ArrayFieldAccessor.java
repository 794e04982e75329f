/*
 * Sets an array through the reflective base. In case 1 it also rejects a null array and stores the
 * elements as a list.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ArrayFieldAccessor extends ReflectiveCallable {
   public final int $processCase;

   public ArrayFieldAccessor(Field field, boolean accessible, boolean required, int processCase) {
      super(field, accessible, required);
      this.$processCase = processCase;
   }

   @Override
   public void set(Object[] values) {
      switch(this.$processCase) {
      case 1:
         // getClass() only forces a NullPointerException for a null array before anything is set.
         values.getClass();
         super.set(values);
         this.setElements(ArrayUtils.toList(values));
         return;
      default:
         super.set(values);
      }
   }
}
