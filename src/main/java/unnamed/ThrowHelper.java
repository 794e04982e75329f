/*
 * Static helpers that build and throw an exception, so none of them returns normally. The
 * IOException, Exception and OtherException helpers go through rethrow. That lets a checked
 * exception escape a method with no throws clause, so callers may receive a checked exception they
 * never declared.
 */
package unnamed;

import java.io.IOException;

public final class ThrowHelper implements ExtensionProvider {
    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * capacity only presizes the builder; the message holds the prefix and size.
     */
    public static void throwNegativeSerializedSize(int capacity, int size) {
        String concat = new StringBuilder(capacity).append("serialized size must be non-negative, was ").append(size).toString();
        throw new IllegalStateException(concat);
    }

    public static void throwMessageWithValue(Object obj, String str) {
        String concat = new StringBuilder(str).append(obj).toString();
        throw new IllegalStateException(concat);
    }

    public static void throwIOException(String str) {
        // Written as throw rethrow(...) so the compiler treats the line as always throwing, even
        // though rethrow never returns.
        throw rethrow(new IOException(str));
    }

    public static void throwMessageWithValues(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        String concat = new StringBuilder(str).append(obj).append(obj2).append(obj3).append(obj4).toString();
        throw new IllegalStateException(concat);
    }

    public static void throwAssertionError() {
        throw new AssertionError();
    }

    public static void throwException(String str) {
        throw rethrow(new Exception(str));
    }

    public static void throwCheckedException(String str) throws CheckedException {
        throw new CheckedException(str);
    }

    public static void throwOtherException(String str) {
        throw rethrow(new OtherException(str));
    }

    @Override // unnamed.ExtensionProvider
    public Extension[] getExtensions() {
        // Builds a new one-element array on every call.
        return new Extension[]{new DefaultExtension()};
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is erased at run time, so the cast checks nothing and the original throwable
        // propagates unchanged. The RuntimeException return type exists only so callers can place
        // the call after throw.
        throw (T) th;
    }
}
