/*
 * Argument checks. checkEntry reports a null key or a null value through ExceptionReporter; the
 * key is checked first, so an entry where both are null reports the key. checkNonNegative throws
 * with the name, so ("count", -1) gives "count cannot be negative but was: -1". requireSegment
 * casts the value unless it is the Placeholders.SEGMENT sentinel, matched by identity, in which
 * case it reports an error and returns null.
 */
package unnamed;

public abstract class ValidationUtils {
    public static void checkEntry(Object key, Object value) {
        if (key == null) {
            ExceptionReporter.report(StringBuilderHelper.prefixed(value, "null key in entry: null="));
        } else if (value == null) {
            ExceptionReporter.report(MessageFormatter.format("null value in entry: ", "=null", key));
        }

    }

    public static void checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
    }

    public static final Segment requireSegment(Object value) {
        if (!isPlaceholder(value)) {
            return (Segment) value;
        }

        CoroutineErrors.reportError("Does not contain segment");
        return null;
    }

    public static final boolean isPlaceholder(Object value) {
        boolean placeholder;
        if (value == Placeholders.SEGMENT) {
            placeholder = true;
        } else {
            placeholder = false;
        }

        return placeholder;
    }
}
