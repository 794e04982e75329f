/*
 * Waits on a listenable future from a suspending caller. A finished future's value is returned at
 * once. Otherwise a cancellable continuation is resumed by a listener on the future, and
 * cancelling the continuation is passed back to the future.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public abstract class FutureAwaiter {
   public static final Object awaitFuture(ObservableFuture future, Continuation continuation) {
      try {
         try {
            // lets the checked ExecutionException be caught below
            if (false) {
               throw (ExecutionException) null;
            }

            if (future.isDone()) {
               return FutureUtil.getDone(future);
            }
         } catch (ExecutionException e) {
            // A failed future throws its cause unwrapped; a missing cause becomes
            // NullCauseException.
            Throwable cause = e.getCause();
            if (cause == null) {
               Throwable error = new NullCauseException();
               ObjectsUtil.sanitizeStackTrace(error, ObjectsUtil.class.getName());
               throw error;
            }

            throw cause;
         }

         final Continuation3 cancellable = new Continuation3(1, CoroutineIntrinsics.intercepted(continuation));
         future.addListener(new FutureResumer(future, cancellable), DirectExecutor.INSTANCE);
         cancellable.invokeOnCancellation(new CaseCallback(7, future));
         return cancellable.getResult();
      } catch (Throwable e) {
         // Errors leave unchanged, checked ones included, through the generic rethrow.
         throw rethrow(e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
