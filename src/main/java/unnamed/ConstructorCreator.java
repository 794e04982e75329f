/*
 * Builds objects by calling a stored no-argument constructor reflectively. Mode 0 turns each
 * reflective failure into an error that names the constructor, while any other mode lets the raw
 * failure escape. Either way the Throwable reaches the caller through sneakyThrow without extra
 * wrapping.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ConstructorCreator implements InstanceFactory, ValueProvider {

    public final int mode;

    public final Constructor constructor;

    public ConstructorCreator(Constructor constructor, int mode) {
        this.mode = mode;
        this.constructor = constructor;
    }

    @Override
    public final Object create() {
        try {
            switch (this.mode) {
                // For InvocationTargetException, getCause reports the constructor's own exception
                // rather than the reflective wrapper. The RuntimeException thrown here is also
                // caught below and rethrown unchanged.
                case 0:
                    Object instance = null;
                    try {
                        instance = this.constructor.newInstance(null);
                    } catch (InstantiationException e) {
                        throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(this.constructor) + "' with no args", e);
                    } catch (InvocationTargetException e) {
                        Assertions.fail("Failed to invoke constructor '" + ReflectionUtils.describe(this.constructor) + "' with no args", e.getCause());
                    } catch (IllegalAccessException e) {
                        ReflectionSupport support = ReflectionUtils.support;
                        Assertions.fail("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                                e);
                    }
                    return instance;
                default:
                    return this.constructor.newInstance(null);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception passes through as it is.
        throw (T) thrown;
    }
}
