/*
 * Function that turns a full size into a starting offset by multiplying it by the record's initial
 * offset fraction on one axis.
 */
package unnamed;

import expo.modules.ui.EnterTransitionRecord;

import kotlin.jvm.functions.Function1;

public final class EnterTransitionOffsetFunction implements Function1 {
   public final int axis;
   public final EnterTransitionRecord record;

   public EnterTransitionOffsetFunction(EnterTransitionRecord record, int axis) {
      this.axis = axis;
      this.record = record;
   }

   @Override
   public final Object invoke(Object it) {
      int axis = this.axis;
      EnterTransitionRecord record = this.record;
      // The argument must be an Integer. Any other type throws ClassCastException, and null throws
      // NullPointerException when unboxed.
      int fullSize = (Integer) it;
      float size;
      float offsetFraction;
      // Axis 0 is horizontal, anything else vertical
      switch (axis) {
         case 0:
            size = fullSize;
            offsetFraction = record.getInitialOffsetX();
            break;
         default:
            size = fullSize;
            offsetFraction = record.getInitialOffsetY();
            break;
      }

      // The int cast truncates toward zero; for example, a fraction of -0.5 on a size of 101 gives
      // -50.5 and returns -50.
      return (int) (offsetFraction * size);
   }
}
