/*
 * Calls a reflected method. The receiver is the first element of the argument array, and the
 * remaining elements are passed as the method's arguments.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class ReflectiveMethodFunction extends MethodInvoker {
   @Override
   public final Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
      args.getClass();
      // A null array throws at getClass. args[0] is read unconditionally, so the array must hold
      // at least the receiver.
      this.checkArguments(args);
      // The first argument is the receiver, the rest are the method's arguments
      Object instance = args[0];
      Object[] remaining;
      // For example, [target, 5, "x"] gives receiver target and call arguments [5, "x"], while
      // [target] alone gives an empty argument array.
      if (args.length <= 1) {
         remaining = new Object[0];
      } else {
         remaining = ArraySlices.copyOfRange(args, 1, args.length);
      }

      Object[] callArgs = Arrays.copyOf(remaining, remaining.length);
      return this.method.invoke(instance, callArgs);
   }

   public ReflectiveMethodFunction(Method method, List arguments) {
      super(method, arguments);
   }
}
