/*
 * A concrete ContextBase built from a Context and ContextConfig that adds no behavior.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundBase extends ContextBase {
    public ContextBoundBase(Context context, ContextConfig config) {
        super(context, config);
    }
}
