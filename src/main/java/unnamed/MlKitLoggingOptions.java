/*
 * Stateless value type: every instance equals every other, has one fixed hash code and prints the
 * same constant description.
 */
package unnamed;

public final class MlKitLoggingOptions {
    @Override
    public final boolean equals(Object object) {
        boolean bl = object == this;
        if (bl) return true;
        boolean bl2 = object instanceof MlKitLoggingOptions;
        if (bl2) return true;
        return false;
    }

    public final int hashCode() {
        return -1084845089;
    }

    public final String toString() {
        return "MLKitLoggingOptions{libraryName=play-services-code-scanner, enableFirelog=true, firelogEventType=1}";
    }
}
