/*
 * Holds one instance, created eagerly and published through INSTANCE when the class is first
 * initialized.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class EmptyMapHolder {
    public static final EmptyMapHolder INSTANCE;

    static {
        EmptyMapHolder holder = new EmptyMapHolder();
        Map map = Collections.EMPTY_MAP;
        INSTANCE = holder;
    }
}
