/*
 * Callable that either writes a field or invokes a method through reflection. Field instances use
 * mode 0, take the field's generic type as their single parameter and return void. Method
 * instances use mode 1 and take the method's return and parameter types. nonNull means "rejects
 * null values" for fields and "method returns void" for methods.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;

import kotlin.Unit;

public abstract class ReflectiveCallable extends BaseCallable {
    public final boolean nonNull;
    public int mode = 0;

    public ReflectiveCallable(Field field, boolean isNonNull, boolean needsInstance) {
        super(field, Void.TYPE, needsInstance ? field.getDeclaringClass() : null, new Type[]{field.getGenericType()});
        this.nonNull = isNonNull;
    }

    public Object invokeMethod(Object target, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // The method receives a copy of the arguments; when nonNull is set, the method's result is
        // replaced by Unit.
        Object result = ((Method) this.member).invoke(target, Arrays.copyOf(args, args.length));
        return this.nonNull ? Unit.INSTANCE : result;
    }

    @Override
    public Object call(Object[] args) throws IllegalAccessException, InvocationTargetException {
        validateArgs(args);
        ((Field) this.member).set(this.target != null ? ArrayOps.firstArg(args) : null, ArrayOps.lastArg(args));
        return Unit.INSTANCE;
    }

    @Override
    public void validateArgs(Object[] args) {
        switch (this.mode) {
            case 0:
                super.validateArgs(args);
                // Only field mode checks the value: a null last argument fails when the property
                // is non-null.
                if (this.nonNull && ArrayOps.lastArg(args) == null) {
                    Failures.fail("null is not allowed as a value for this property.");
                    return;
                }
                return;
            default:
                super.validateArgs(args);
                return;
        }
    }

    public ReflectiveCallable(Method method, boolean needsInstance, int i) {
        // Bit 2 of i derives needsInstance from the method, true for instance methods and false
        // for static ones, e.g. i = 2 with a static method gives false; without that bit the
        // passed flag is kept.
        this(method, (i & 2) != 0 ? Modifier.isStatic(method.getModifiers()) ^ true : needsInstance, method.getGenericParameterTypes());
    }

    public ReflectiveCallable(Method method, boolean needsInstance, Type[] parameterTypes) {
        super(method, method.getGenericReturnType(), needsInstance ? method.getDeclaringClass() : null, parameterTypes);
        this.mode = 1;
        this.nonNull = method.getGenericReturnType().equals(Void.TYPE);
    }
}
