/*
 * Function kind for suspend functions, exposed as the singleton SUSPEND_FUNCTION, named
 * KSuspendFunction, in the known suspend-function package.
 */
package unnamed;

public final class SuspendFunctionKind extends FunctionKind {
   public static final SuspendFunctionKind SUSPEND_FUNCTION = new SuspendFunctionKind(KnownPackages.KSUSPEND_FUNCTION_PACKAGE, "KSuspendFunction");

   public SuspendFunctionKind(QualifiedName packageName, String className) {
      super(packageName, className);
   }
}
