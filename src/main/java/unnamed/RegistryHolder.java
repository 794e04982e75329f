/*
 * Holds one static LinkedHashMap, kept in insertion order, that getRegistry always returns as the
 * same instance.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class RegistryHolder {
    public static final LinkedHashMap registry = new LinkedHashMap();

    public static final LinkedHashMap getRegistry() {
        return registry;
    }
}
